package com.pelvara.oa;

import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to the chat message RegisterStepThreeActivity sends: nothing waits for it; a failure is
 * only logged.
 */
class SendChatCallback implements BasicResponse.APIFinishCallback {
    SendChatCallback(RegisterStepThreeActivity activity) {
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (!ApiResults.ok(response)) {
            AppLogger.e("RegisterStepThree", "chat message not sent: " + ApiResults.message(response, ""));
        }
    }
}
