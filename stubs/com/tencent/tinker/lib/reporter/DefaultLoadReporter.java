// Stand-in for Tinker (hot-fix framework, not served by any registry): the default load reporter logs.
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public class DefaultLoadReporter implements LoadReporter {
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        TinkerLog.i("Tinker.DefaultLoadReporter", "patch listener receive fail: %s, code: %d", patchFile, errorCode);
    }
}
