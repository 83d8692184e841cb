/*
 * syncDecodeQRCode does the decoding work on the calling thread. decodeQRCode wraps it in an
 * AsyncTask and turns a null result into onDecodeFailed.
 */
package com.lanritor.libzxing;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR or bar code from a picture, off the main thread; the listener is told on the main
 * thread.
 */
public class QRCodeDecoder {

    public interface DecodeQRCodeListener {
        void onDecodeSuccess(String result);

        void onDecodeFailed();
    }

    /**
     * The text of the code in the picture, or null when none is found.
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, e.g. a 1000×800 picture needs 800000 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER makes the reader search longer and more thoroughly for a code.
            // MultiFormatReader tries every format it supports, not only QR.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Exception e) {
            // When no code is found the reader throws, and that ends up here. Any other failure
            // also returns null.
            return null;
        }
    }

    public static void decodeQRCode(final Bitmap bitmap, final DecodeQRCodeListener listener) {
        // Runs on the shared thread pool, so several decodes can run at once. onPostExecute calls
        // the listener on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return syncDecodeQRCode(bitmap);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    listener.onDecodeSuccess(result);
                } else {
                    listener.onDecodeFailed();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
