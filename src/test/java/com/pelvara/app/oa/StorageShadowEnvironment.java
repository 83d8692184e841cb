package com.pelvara.app.oa;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's Environment, which has no external storage volume for the all-files check: a new
 * install has not been granted all-files access (robolectric.properties installs it).
 */
@Implements(Environment.class)
public class StorageShadowEnvironment extends ShadowEnvironment {

    @Implementation
    protected static boolean isExternalStorageManager() {
        return false;
    }
}
