/*
 * Extends Tinker's default load reporter so a patch rejected with code -3 is resubmitted a minute
 * later, while any other rejection code is reported as patchFailure with its text from
 * HotFixUtils.getErrorMessage.
 */
package com.pelvara.app.oa.hotfix;

import android.content.Context;
import android.os.Handler;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import java.io.File;

public class WbgLoadReporter extends DefaultLoadReporter {
    /**
     * The no-arg Handler binds to the Looper of the thread that constructs this reporter, so the
     * delayed retry runs on that thread.
     */
    private Handler handler = new Handler();
    public WbgLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadPatchListenerReceiveFail(final File patchFile, int errorCode) {
        // The default handling runs first for every code, before the retry or the report.
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        // -3: retry the patch a minute later
        if (errorCode == -3) {
            // Waits 60000 ms, then resubmits the same patch file path to Tinker.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TinkerInstaller.onReceiveUpgradePatch(context, patchFile.getAbsolutePath());
                }
            }, 1000 * 60);
        } else {
            HotFix.reportStatus(HotFixStatistic.State.patchFailure,
                    HotFixUtils.getErrorMessage(errorCode));
        }
    }
}
