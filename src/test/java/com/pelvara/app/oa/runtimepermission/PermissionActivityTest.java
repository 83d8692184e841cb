/*
 * One test starts PermissionActivity through its static startActivity with a data bundle, a
 * request code and the storage permission, builds the activity from the recorded intent, answers
 * the permission request with a denial and checks the single local broadcast that follows. The
 * receiver is registered before anything starts, so every broadcast on the result action is
 * collected and can be counted.
 */
package com.pelvara.app.oa.runtimepermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvara.lib.sdk.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The prompt that a background download starts (DownloadService) when storage may not be written:
 * it asks the system and reports the answer with the caller's data.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @Test
    public void theAnswerToThePromptIsBroadcastWithTheCallersData() {
        final List<Intent> results = new ArrayList<>();
        // Registered with LocalBroadcastManager before the prompt starts, so the result broadcast
        // cannot be missed.
        LocalBroadcastManager.getInstance(App.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_action"));
        Bundle data = new Bundle();
        data.putString("url", "files/report.pdf");
        PermissionActivity.startActivity(App.context, data, 0x3000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric only records the started intent; it is taken here so the activity can be
        // built from exactly what was sent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // setup runs the lifecycle up to resumed, and during it the activity asks the system for
        // the permission.
        PermissionActivity prompt = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Passing back the request's own code and permissions with PERMISSION_DENIED acts as the
        // user refusing.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // LocalBroadcastManager delivers through the main looper, so pending work is run before
        // the results are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(prompt.isFinishing());
        assertEquals(1, results.size());
        Intent result = results.get(0);
        // The default is true, so reading false shows the extra was set to the denial.
        assertEquals(false, result.getBooleanExtra("com_pelvara_oa_file_broadcastreceiver_PermissionRequestResultReceiver_result", true));
        // The request code 0x3000 and the caller's bundle come back unchanged in the result.
        assertEquals(0x3000, result.getIntExtra("com_pelvara_oa_file_permission_request_code", 0));
        assertEquals("files/report.pdf", result.getBundleExtra("com_pelvara_oa_file_activity_PermissionActivity_data_bundle").getString("url"));
    }
}
