/*
 * Tests taking a photo from the mail composer with the camera permission granted. The image button
 * raises a source dialog, and choosing its first item starts an image-capture intent. The test
 * supplies a JPEG at the intent's output URI and delivers RESULT_OK. It then expects a .jpg
 * attachment name to appear and a non-empty file of that name under SDCardUtils.getPhotoPath().
 * jpg is a package-private depth-first search for that name label.
 */
package com.lanritor.file.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.mail.activity.EditEmailActivityTest;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    static TextView jpg(View view) {
        // Checks the view itself, then its children in order, returning the first TextView whose
        // text ends in ".jpg", or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(".jpg")) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = jpg(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPhotoTakenWithTheCameraIsKeptInTheAppsStorageAndAttached() throws Exception {
        standIn.signIn();
        shadowOf((Application) App.context).grantPermissions(Manifest.permission.CAMERA);
        Activity compose = EditEmailActivityTest.compose(standIn);

        compose.findViewById(R.id.image_button).performClick();
        // The first start the click makes is the all-files access settings screen, asserted before
        // the dialog is looked at.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, StandIn.startedBy(compose).getAction());
        // Keeps the last MaterialDialog among the shown dialogs. If none is shown, sources stays
        // null and the next line fails.
        MaterialDialog sources = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            sources = shown instanceof MaterialDialog ? (MaterialDialog) shown : sources;
        }
        // Calls onItemSelected directly with position 0 and the first item's text, as a tap on the
        // first entry would; a bare View serves as the item view.
        sources.onItemSelected(sources, new View(compose), 0, sources.getItems().get(0), false);
        Intent camera = StandIn.startedBy(compose);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI must be set, since the picture is delivered there.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // the camera writes its picture where the app asked
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x30 bitmap compressed as JPEG at quality 90 gives real JPEG bytes to serve.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Reads of the output URI through the content resolver now return those bytes.
        shadowOf(compose.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        // The result intent is null, so the app has to take the picture from the output URI it
        // chose.
        shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);

        // The attachment label appears once the result has been handled.
        StandIn.await("the photo attached", () -> jpg(compose.getWindow().getDecorView()) != null);
        // The shown name is resolved under the photo path; a length above zero means the bytes
        // were written there. The path is the failure message.
        File kept = new File(SDCardUtils.getPhotoPath(), jpg(compose.getWindow().getDecorView()).getText().toString());
        assertTrue(kept.getPath(), kept.length() > 0);
    }
}
