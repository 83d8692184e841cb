package com.jallerex.imagedownloader;

public class PhotoTask {
}
