// Stand-in for Tinker (hot-fix framework, not served by any registry): the installed instance that holds
// the reporters, the patch listener, the result service and the patch applier. No patch is loaded.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;

public class Tinker {
    private static Tinker sInstance;
    private static boolean sInstalled;

    final Context context;
    ApplicationLike applicationLike;
    LoadReporter loadReporter;
    PatchReporter patchReporter;
    PatchListener listener;
    Class<? extends AbstractResultService> resultServiceClass;
    AbstractPatch upgradePatch;
    TinkerLoadResult tinkerLoadResult;

    Tinker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the instance on first call even before install, whereas Tinker's own with throws
     * until the framework has been installed.
     */
    public static synchronized Tinker with(Context context) {
        if (sInstance == null) {
            sInstance = new Tinker(context);
        }
        return sInstance;
    }

    public static boolean isTinkerInstalled() {
        return sInstalled;
    }

    static void setInstalled() {
        sInstalled = true;
    }

    public Context getContext() {
        return context;
    }

    public ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public boolean isTinkerLoaded() {
        return tinkerLoadResult != null;
    }

    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return tinkerLoadResult;
    }

    public LoadReporter getLoadReporter() {
        return loadReporter;
    }

    public PatchReporter getPatchReporter() {
        return patchReporter;
    }

    public PatchListener getPatchListener() {
        return listener;
    }

    public Class<? extends AbstractResultService> getResultServiceClass() {
        return resultServiceClass;
    }

    public AbstractPatch getUpgradePatch() {
        return upgradePatch;
    }
}
