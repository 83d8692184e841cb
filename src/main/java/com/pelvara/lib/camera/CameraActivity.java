/*
 * Launches the device's capture intent once, then saves the thumbnail bitmap from the result's
 * extras through ImageUtility.saveImage. Every path ends in finish, so the caller always gets a
 * result.
 */
package com.pelvara.lib.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes one photo with the device's camera app and returns it as a JPEG file: RESULT_OK with the
 * file's uri as the result data, or RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is re-created, so a configuration change does not open a
        // second camera.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                // No app handles the capture intent, so the caller gets cancelled at once.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No output uri is passed, so the camera app returns only a small bitmap in the "data"
        // extra; anything else yields null.
        Bitmap photo = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        // A photo that cannot be saved is reported as cancelled.
        File file = photo == null ? null : ImageUtility.saveImage(this, photo);
        if (file != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
