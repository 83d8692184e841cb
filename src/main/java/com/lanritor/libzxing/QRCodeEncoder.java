/*
 * syncEncodeQRCode builds the bit matrix and paints it into a bitmap on the calling thread.
 * encodeQRCode runs it in an AsyncTask and turns a null bitmap into onFailure.
 */
package com.lanritor.libzxing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code of a text as a square picture, off the main thread; the listener is told on the
 * main thread.
 */
public class QRCodeEncoder {

    public interface EncodeQRCodeListener {
        void onSuccess(Bitmap bitmap);

        void onFailure();
    }

    /**
     * The QR code in the colour on white, size pixels square, or null when it cannot be made.
     */
    public static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest error correction. It lets more of the code be covered or
            // damaged but needs more modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A margin of 0 leaves no quiet zone, so the code's modules span the whole size×size
            // square.
            hints.put(EncodeHintType.MARGIN, 0);
            // The writer scales the modules to the requested size, so the matrix is size×size.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row: with size 200, the point x=5, y=2 goes to
                    // index 2×200+5 = 405.
                    pixels[y * size + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            // Failures give null, e.g. empty content, which the writer rejects.
            return null;
        }
    }

    public static void encodeQRCode(final String content, final int size, final int foregroundColor,
                                    final EncodeQRCodeListener listener) {
        // Uses the shared thread pool. onPostExecute reports to the listener on the main thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return syncEncodeQRCode(content, size, foregroundColor);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    listener.onSuccess(bitmap);
                } else {
                    listener.onFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
