package com.pelvara.app.oa;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityThread asks, when it launches an embedded screen (LocalActivityManager:
 * the tabs of OAActivity, TabActivity screens), whether the intent is an SDK-sandbox screen, with a
 * system context and a package manager call that it lacks. No screen of the app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
