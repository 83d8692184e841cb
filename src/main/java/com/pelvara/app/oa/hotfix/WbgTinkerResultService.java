package com.pelvara.app.oa.hotfix;

import android.content.Intent;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * Receives Tinker's patch result and broadcasts it as HotFixUtils.patchResultAction; an applied
 * patch takes effect after a restart, so it asks for the process to be killed.
 */
public class WbgTinkerResultService extends DefaultTinkerResultService {

    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            PelvaraLog.error("Tinker", "WbgTinkerResultService received null result");
            return;
        }
        super.onPatchResult(result);
        WBGPatchResult patchResult = new WBGPatchResult();
        patchResult.isSuccess = result.isSuccess;
        patchResult.isNeedKill = result.isSuccess;
        patchResult.e = result.e;
        Intent intent = new Intent(HotFixUtils.patchResultAction);
        intent.setPackage(getPackageName());
        intent.putExtra("data", patchResult);
        sendBroadcast(intent);
    }
}
