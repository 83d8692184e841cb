package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One photo of a SignOutsideActivity record uploaded: its id fills its slot and uploading is
 * allowed again; then the next photo goes up, or, after the last, the record is sent.
 */
class SignOutsideUploadFileCallback extends UploadStepCallback {
    private final SignOutsideActivity activity;
    private final String[] uploadedIds;
    private final int index;
    private final String[] paths;

    SignOutsideUploadFileCallback(SignOutsideActivity activity, String[] uploadedIds, int index, String[] paths) {
        super(activity);
        this.activity = activity;
        this.uploadedIds = uploadedIds;
        this.index = index;
        this.paths = paths;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        activity.flag = false;
        uploadedIds[index] = fileId;
        if (index + 1 < paths.length) {
            activity.uploadFile(paths, index + 1, uploadedIds);
        } else {
            activity.submitSignOutside();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.flag = false;
        activity.dismissProgress();
    }
}
