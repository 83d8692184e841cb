// Stand-in for Tinker's TinkerApplication (hot-fix framework, not served by any registry): the
// Application shell creates the named ApplicationLike delegate by reflection and hands it the
// Application's life-cycle calls. It loads no patch.
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;

import java.lang.reflect.Constructor;

public abstract class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final String loaderClassName;
    private final boolean tinkerLoadVerifyFlag;
    private ApplicationLike applicationLike;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.loaderClassName = loaderClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }

    protected TinkerApplication(int tinkerFlags, String delegateClassName) {
        this(tinkerFlags, delegateClassName, "com.tencent.tinker.loader.TinkerLoader", false);
    }

    private ApplicationLike createDelegate(long startElapsed, long startMillis) {
        try {
            Class<?> cls = Class.forName(delegateClassName, false, getClassLoader());
            Constructor<?> c = cls.getConstructor(Application.class, int.class, boolean.class,
                    long.class, long.class, Intent.class);
            // Hands the delegate an empty Intent where Tinker passes the loader's result intent,
            // so the delegate sees no load result.
            return (ApplicationLike) c.newInstance(this, tinkerFlags, tinkerLoadVerifyFlag,
                    startElapsed, startMillis, new Intent());
        } catch (Exception e) {
            throw new IllegalStateException("createDelegate failed: " + delegateClassName, e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        long startElapsed = SystemClock.elapsedRealtime();
        long startMillis = System.currentTimeMillis();
        super.attachBaseContext(base);
        applicationLike = createDelegate(startElapsed, startMillis);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (applicationLike == null) {
            applicationLike = createDelegate(SystemClock.elapsedRealtime(), System.currentTimeMillis());
        }
        applicationLike.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (applicationLike != null) {
            applicationLike.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (applicationLike != null) {
            applicationLike.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (applicationLike != null) {
            applicationLike.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (applicationLike != null) {
            applicationLike.onConfigurationChanged(newConfig);
        }
    }

    public String getLoaderClassName() {
        return loaderClassName;
    }
}
