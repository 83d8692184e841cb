package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.Arrays;

/**
 * One photo of a FollowRecordActivity record uploaded: its id fills its slot; then the next photo
 * goes up, or, after the last, the record is posted with the photo ids.
 */
class FollowUploadResponseHandler extends UploadStepCallback {
    private final FollowRecordActivity activity;
    private final String[] uploadedIds;
    private final int index;
    private final String[] paths;

    FollowUploadResponseHandler(FollowRecordActivity activity, String[] uploadedIds, int index, String[] paths) {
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
            FollowRecordActivity.uploadNext(activity, paths, index + 1, uploadedIds);
        } else {
            activity.commentModel.setPicUris(Arrays.asList(uploadedIds));
            activity.submitComment();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
