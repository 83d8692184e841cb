package com.jallerex.imagedownloader;

public class LocalImageLoadTask {
}
