package com.lanritor.libzxing;

import android.app.Activity;

/**
 * Handles a scanned text when the scanner was not started for a result; the scanner closes
 * afterwards.
 */
public interface OnZxingResultListener {

    void onScanQRCodeSuccess(Activity context, String result);
}
