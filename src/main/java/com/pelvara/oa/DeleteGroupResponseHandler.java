/*
 * Passes the server's answer to a group-dissolve request, along with the owning
 * ChatGroupInfoActivity, to GroupLeft.handle, which decides what the screen does next.
 */
package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to dissolving a group from ChatGroupInfoActivity (see GroupLeft).
 */
class DeleteGroupResponseHandler implements BasicResponse.APIFinishCallback {
    private final ChatGroupInfoActivity activity;

    DeleteGroupResponseHandler(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        GroupLeft.handle(activity, response);
    }
}
