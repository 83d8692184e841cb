/*
 * Runs a single scan. onCreate builds a DecoratedBarcodeView that fills the screen and registers
 * one decode callback that leads to onScanned. The camera permission is asked for at creation. The
 * view is resumed in onResume when the permission is already held, or in
 * onRequestPermissionsResult once it is granted. onPause pauses it.
 */
package com.lanritor.libzxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Camera scanner for QR and bar codes. Started for a result, it returns the text as
 * "scan_result_data"; otherwise it hands the text to ZxingConfig's listener. It closes after the
 * first code it reads.
 */
public class CaptureActivity extends AppCompatActivity {

    public static final String SCAN_RESULT_DATA = "scan_result_data";
    private static final String EXTRA_FOR_RESULT = "for_result";
    private static final int REQUEST_CAMERA = 1;

    private DecoratedBarcodeView barcodeView;
    private boolean forResult;

    /**
     * Without the for_result extra, onScanned passes the text to the ZxingConfig listener and no
     * result reaches the caller.
     */
    public static void runActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    /**
     * Sets the for_result extra, so the fragment's onActivityResult gets the text under
     * SCAN_RESULT_DATA with this requestCode.
     */
    public static void runActivity(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), CaptureActivity.class);
        intent.putExtra(EXTRA_FOR_RESULT, true);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forResult = getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        // decodeSingle stops decoding after the first code it reads. Intermediate result points
        // are ignored.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                onScanned(result.getText());
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        // Until the permission is granted, onResume skips resuming the view. The answer to this
        // request arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void onScanned(String text) {
        // If the screen was not started for a result and no listener is set, the text is dropped.
        // The screen closes in every case.
        if (forResult) {
            setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT_DATA, text));
        } else if (ZxingConfig.getScanUtils() != null) {
            ZxingConfig.getScanUtils().onScanQRCodeSuccess(this, text);
        }
        // A caller that started the screen for a result gets RESULT_CANCELED when the user leaves
        // without scanning, because setResult is only called here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults array (an interrupted request) counts as a denial and closes
            // the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground. The camera preview restarts only when the
        // permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera preview while the screen is hidden. onResume starts it again.
        barcodeView.pause();
    }
}
