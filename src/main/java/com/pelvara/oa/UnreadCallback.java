package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to marking ChatMessageActivity's chat read on the server: nothing waits for it.
 */
class UnreadCallback implements BasicResponse.APIFinishCallback {
    UnreadCallback(ChatMessageActivity activity) {
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
    }
}
