package com;

public class handmark {
}
