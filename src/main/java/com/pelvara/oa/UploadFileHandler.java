package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One picture of a CommentActivity comment uploaded: its id fills its slot; then the next picture
 * goes up, or, after the last, the comment is sent.
 */
class UploadFileHandler extends UploadStepCallback {
    private final CommentActivity activity;
    private final String[] uploadedIds;
    private final int index;
    private final String[] paths;

    UploadFileHandler(CommentActivity activity, String[] uploadedIds, int index, String[] paths) {
        super(activity);
        this.activity = activity;
        this.uploadedIds = uploadedIds;
        this.index = index;
        this.paths = paths;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        uploadedIds[index] = fileId;
        if (index + 1 < paths.length) {
            CommentActivity.callUploadFile(activity, paths, index + 1, uploadedIds);
        } else {
            CommentActivity.callSendComment(activity, activity.objectId, activity.commentType, activity.content);
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.isRequesting = false;
        activity.dismissProgress();
    }
}
