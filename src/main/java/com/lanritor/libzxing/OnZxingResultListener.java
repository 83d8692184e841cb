package com.lanritor.libzxing;

// SHELL
public interface OnZxingResultListener {
}
