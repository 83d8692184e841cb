package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One image of a NoticeActivity notice uploaded: its id fills its slot of uploadedUrls; then the
 * next image goes up, or, after the last, the notice is sent.
 */
class NoticeUploadCallback extends UploadStepCallback {
    private final NoticeActivity activity;
    private final String[] uploadedIds;
    private final int index;
    private final String[] paths;

    NoticeUploadCallback(NoticeActivity activity, String[] uploadedIds, int index, String[] paths) {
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
            activity.uploadFile(paths, index + 1, uploadedIds);
        } else {
            activity.sendNotice();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
