package com.pelvara.app.oa;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native-library loader on the JVM: Robolectric has no native library folder and loads
 * no .so files, so initialising and loading do nothing (robolectric.properties installs it).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String shortName) {
        return true;
    }
}
