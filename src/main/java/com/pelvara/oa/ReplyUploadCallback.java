package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

/**
 * One photo of a CrmCommentActivity reply uploaded: its id joins the reply's attachments; then the
 * next photo goes up, or, after the last, the reply is sent.
 */
class ReplyUploadCallback extends UploadStepCallback {
    private final CrmCommentActivity activity;
    private final List<String> uploadedIds;
    private final int index;
    private final String[] photos;

    ReplyUploadCallback(CrmCommentActivity activity, List<String> uploadedIds, int index, String[] photos) {
        super(activity);
        this.activity = activity;
        this.uploadedIds = uploadedIds;
        this.index = index;
        this.photos = photos;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        uploadedIds.add(fileId);
        if (index + 1 < photos.length) {
            activity.uploadPhoto(photos, index + 1, uploadedIds);
        } else {
            activity.reply.setAttachments(uploadedIds);
            activity.submitReply();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
