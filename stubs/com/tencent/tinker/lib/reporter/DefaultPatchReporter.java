// Stand-in for Tinker (hot-fix framework, not served by any registry): the default patch reporter logs.
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

public class DefaultPatchReporter implements PatchReporter {
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        TinkerLog.i("Tinker.DefaultPatchReporter", "patch result: %s, success: %b, cost: %d", patchFile, success, cost);
    }
}
