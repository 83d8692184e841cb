package com.pelvara.oa.dialog;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of "freeregister/buy" (the admin applies to buy): success marks the buy button as
 * applied, failure shows the server's message.
 */
public class FreeRegisterBuyListener implements BasicResponse.APIFinishCallback {

    private final FreeUserTipDialog dialog;

    public FreeRegisterBuyListener(FreeUserTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse result) {
        if (result != null && result.status == 0) {
            dialog.handler.sendEmptyMessage(FreeUserTipDialogHandler.MSG_BUY_APPLIED);
        } else {
            dialog.handler.obtainMessage(FreeUserTipDialogHandler.MSG_FAILED, result == null ? null : result.msg).sendToTarget();
        }
    }
}
