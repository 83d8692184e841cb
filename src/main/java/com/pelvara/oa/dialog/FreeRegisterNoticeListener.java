package com.pelvara.oa.dialog;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of "freeregister/notice" (the employee asks the admin to buy): success closes the tip
 * dialog, failure shows the server's message.
 */
public class FreeRegisterNoticeListener implements BasicResponse.APIFinishCallback {

    private final FreeUserTipDialog dialog;

    public FreeRegisterNoticeListener(FreeUserTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse result) {
        if (result != null && result.status == 0) {
            dialog.handler.sendEmptyMessage(FreeUserTipDialogHandler.MSG_NOTICE_SENT);
        } else {
            dialog.handler.obtainMessage(FreeUserTipDialogHandler.MSG_FAILED, result == null ? null : result.msg).sendToTarget();
        }
    }
}
