package com.pelvara.design.widget.qrcode.zxing;

import android.graphics.Bitmap;

import com.lanritor.libzxing.QRCodeDecoder;

/**
 * Reads a QR code from a picture off the main thread (with com.lanritor.libzxing.QRCodeDecoder);
 * the callback is told on the main thread.
 */
public class QrCodeDecoder {

    public interface DecodeCallback {
        void onDecoded(String url);

        void onFailed();
    }

    public static void decode(Bitmap bitmap, final DecodeCallback callback) {
        QRCodeDecoder.decodeQRCode(bitmap, new QRCodeDecoder.DecodeQRCodeListener() {
            @Override
            public void onDecodeSuccess(String result) {
                callback.onDecoded(result);
            }

            @Override
            public void onDecodeFailed() {
                callback.onFailed();
            }
        });
    }
}
