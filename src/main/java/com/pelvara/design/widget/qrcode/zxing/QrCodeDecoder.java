package com.pelvara.design.widget.qrcode.zxing;

// SHELL
public class QrCodeDecoder {
    public interface DecodeCallback {}
}
