package com.lanritor.libzxing;

// SHELL
public class QRCodeEncoder {
    public interface EncodeQRCodeListener {}
}
