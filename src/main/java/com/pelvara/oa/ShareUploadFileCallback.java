package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One image of a ShareActivity share uploaded: its id fills its slot; then the next image goes up,
 * or, after the last, the share is sent.
 */
class ShareUploadFileCallback extends UploadStepCallback {
    private final ShareActivity activity;
    private final String[] uploadedIds;
    private final int index;
    private final String[] paths;

    ShareUploadFileCallback(ShareActivity activity, String[] uploadedIds, int index, String[] paths) {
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
            activity.sendShare();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
