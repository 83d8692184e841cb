/*
 * Customises Tinker's patch acceptance: patchCheck adds an environment check, a fast-crash limit
 * and an already-loaded test after the default checks, and returns the first non-zero code. The
 * constructor also registers a receiver for the patch result broadcast, which reports success or
 * failure through HotFix.reportStatus and can kill the process when the result asks for it.
 */
package com.pelvara.app.oa.hotfix;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;

public class WbgPatchListener extends DefaultPatchListener {
    /**
     * Read once at construction from ActivityManager, in megabytes, and passed to
     * HotFixUtils.checkEnvironment, which rejects values under 45.
     */
    private final int memoryClass;

    public WbgPatchListener(Context context) {
        super(context);
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        memoryClass = am.getMemoryClass();
        IntentFilter intentFilter = new IntentFilter(HotFixUtils.patchResultAction);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WBGPatchResult result = (WBGPatchResult) intent.getSerializableExtra("data");
                // result is used without a null check, so the broadcast has to carry a "data"
                // extra.
                if (result.isSuccess) {
                    if (result.isNeedKill) {
                        // Sets the flag before killProcessIfNeeded, which also requires
                        // HotFix.patchPending; if that is false the process keeps running and
                        // success is reported.
                        HotFixUtils.needKillProcess = true;
                        HotFixUtils.killProcessIfNeeded();
                    }
                    HotFix.reportStatus(HotFixStatistic.State.patchSuccess, "patch successfully");
                } else {
                    // This try covers building the message from result.e, which reportStatus's own
                    // catch cannot reach; a null result.e ends in a log entry instead of a report.
                    try {
                        HotFix.reportStatus(HotFixStatistic.State.patchFailure,
                                "patch failed: " + result.e.getMessage());
                    } catch (Exception e) {
                        PelvaraLog.logException(e);
                    }
                }
            }
        };
        // From API 33 the RECEIVER_NOT_EXPORTED flag limits the receiver to broadcasts from this
        // app; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }


    @Override
    protected int patchCheck(String patchPath, String patchMD5) {
        // Each later stage runs only while code is still 0, so the first failing check decides the
        // result; e.g. a default-check failure skips the space, crash and MD5 tests.
        int code = super.patchCheck(patchPath, patchMD5);
        if (code == 0) {
            // Requires more than 60 MiB (62914560 bytes) free on the data partition and a memory
            // class of at least 45.
            code = HotFixUtils.checkEnvironment(60 * 1024 * 1024L, memoryClass);
        }

        if (code == 0) {
            // check crash count
            SharedPreferences spf =
                    context.getSharedPreferences("tinker_share_config",
                            Context.MODE_MULTI_PROCESS);
            // The fast-crash count lives in Tinker's shared config keyed by the patch MD5, read in
            // multi-process mode; three or more give -9.
            int fastCrashCount = spf.getInt(patchMD5, 0);
            if (fastCrashCount >= 3) {
                code = -9;
            }
        }

        if (code == 0) {
            // check md5 equality
            Tinker tinker = Tinker.with(context);
            // Compares the MD5 with the version of the currently loaded patch; a match gives -8,
            // and with no loaded result the test is skipped.
            if (tinker.isTinkerLoaded()) {
                TinkerLoadResult loadResult = tinker.getTinkerLoadResultIfPresent();
                if (loadResult != null && patchMD5.equals(loadResult.currentVersion)) {
                    code = -8;
                }
            }
        }

        return code;
    }

}
