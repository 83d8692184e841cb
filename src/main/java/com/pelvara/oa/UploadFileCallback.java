package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One image of a ReportActivity report uploaded: its id fills its slot; then the next image goes
 * up, or, after the last, the report is sent.
 */
class UploadFileCallback extends UploadStepCallback {
    private final ReportActivity activity;
    private final String[] uploadedIds;
    private final int position;
    private final String[] paths;

    UploadFileCallback(ReportActivity activity, String[] uploadedIds, int position, String[] paths) {
        super(activity);
        this.activity = activity;
        this.uploadedIds = uploadedIds;
        this.position = position;
        this.paths = paths;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        uploadedIds[position] = fileId;
        if (position + 1 < paths.length) {
            ReportActivity.uploadNext(activity, paths, position + 1, uploadedIds);
        } else {
            activity.submitReport();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
