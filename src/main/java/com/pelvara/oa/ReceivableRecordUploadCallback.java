package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One local image of ReceivableMoneyRecordActivity uploaded: its url joins the record's images;
 * then the next one goes up, or, after the last, the record is created or updated.
 */
class ReceivableRecordUploadCallback extends UploadStepCallback {
    private final ReceivableMoneyRecordActivity activity;
    private final int index;
    private final String[] paths;
    private final boolean create;

    ReceivableRecordUploadCallback(ReceivableMoneyRecordActivity activity, int index, String[] paths, boolean create) {
        super(activity);
        this.activity = activity;
        this.index = index;
        this.paths = paths;
        this.create = create;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        activity.attachmentPaths.add(pic.imageUrl != null && pic.imageUrl.length() > 0 ? pic.imageUrl : fileId);
        if (index + 1 < paths.length) {
            activity.uploadAttachment(paths, index + 1, create);
        } else if (create) {
            activity.createRecord();
        } else {
            activity.updateRecord();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
