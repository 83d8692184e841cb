package com.pelvara.oa;

import android.os.Message;

import com.pelvara.oa.net.NotificationLikeListApi$NotificationLikeListResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to a page of likes for NotificationLikeActivity: the page (or nothing, on failure) is
 * handed to the screen's handler together with the load's flag (2000 refresh, 1000 more).
 */
class LikeLoadResponseHandler implements BasicResponse.APIFinishCallback {
    private final NotificationLikeActivity activity;
    private final int flag;

    LikeLoadResponseHandler(NotificationLikeActivity activity, int flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Message message = activity.handler.obtainMessage(flag);
        if (ApiResults.ok(response) && response instanceof NotificationLikeListApi$NotificationLikeListResponse) {
            message.obj = ((NotificationLikeListApi$NotificationLikeListResponse) response).likeDataList;
        } else {
            message.arg1 = 1;
            ApiResults.toastFailure(activity, response);
        }
        message.sendToTarget();
    }
}
