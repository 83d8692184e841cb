/*
 * Receives the server's answer to leaving a group from ChatGroupInfoActivity and hands both to
 * GroupLeft.handle, which decides what the screen does.
 */
package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to leaving a group from ChatGroupInfoActivity (see GroupLeft).
 */
class LeaveChatResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;

    LeaveChatResponseHandler(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        GroupLeft.handle(activity, response);
    }
}
