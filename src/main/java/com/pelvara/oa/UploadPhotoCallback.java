package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.Arrays;

/**
 * One photo of a CreateOpportunityCommentActivity record uploaded: its id fills its slot; then the
 * next photo goes up, or, after the last, the record is posted with the photo ids.
 */
class UploadPhotoCallback extends UploadStepCallback {
    private final CreateOpportunityCommentActivity activity;
    private final String[] uploadedIds;
    private final int index;
    private final String[] photos;

    UploadPhotoCallback(CreateOpportunityCommentActivity activity, String[] uploadedIds, int index, String[] photos) {
        super(activity);
        this.activity = activity;
        this.uploadedIds = uploadedIds;
        this.index = index;
        this.photos = photos;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        uploadedIds[index] = fileId;
        if (index + 1 < photos.length) {
            activity.uploadPhoto(photos, index + 1, uploadedIds);
        } else {
            activity.comment.setPicUris(Arrays.asList(uploadedIds));
            activity.submitComment();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
