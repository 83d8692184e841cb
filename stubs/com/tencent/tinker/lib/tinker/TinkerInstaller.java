// Stand-in for Tinker (hot-fix framework, not served by any registry): installs the reporters and listener,
// and hands a received patch file to the patch listener.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;

public class TinkerInstaller {
    public static Tinker install(ApplicationLike applicationLike, LoadReporter loadReporter,
                                 PatchReporter patchReporter, PatchListener listener,
                                 Class<? extends AbstractResultService> resultServiceClass,
                                 AbstractPatch upgradePatch) {
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        tinker.applicationLike = applicationLike;
        tinker.loadReporter = loadReporter;
        tinker.patchReporter = patchReporter;
        tinker.listener = listener;
        tinker.resultServiceClass = resultServiceClass;
        tinker.upgradePatch = upgradePatch;
        Tinker.setInstalled();
        return tinker;
    }

    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        PatchListener listener = Tinker.with(context).getPatchListener();
        if (listener != null) {
            listener.onPatchReceived(patchLocation);
        }
    }
}
