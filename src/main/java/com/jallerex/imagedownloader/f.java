package com.jallerex.imagedownloader;

public class f<T> {
}
