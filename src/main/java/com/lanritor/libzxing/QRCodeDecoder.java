package com.lanritor.libzxing;

// SHELL
public class QRCodeDecoder {
    public interface DecodeQRCodeListener {}
}
