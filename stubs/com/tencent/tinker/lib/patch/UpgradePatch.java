// Stand-in for Tinker (hot-fix framework, not served by any registry): the patch applier. Rewriting dex,
// resources and native libraries is the host framework's work; the stand-in applies nothing and
// reports the patch as not applied.
package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;

public class UpgradePatch extends AbstractPatch {
    @Override
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        patchResult.e = new UnsupportedOperationException("patching is not available: " + tempPatchPath);
        return false;
    }
}
