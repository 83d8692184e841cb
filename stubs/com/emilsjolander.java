package com;

public class emilsjolander {
}
