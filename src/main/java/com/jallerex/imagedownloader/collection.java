package com.jallerex.imagedownloader;

public class collection {
}
