package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * One local image of CrmPayPlanActivity uploaded: its url joins the plan's images; then the next
 * one goes up, or, after the last, the plan is created or updated.
 */
class PayPlanUploadCallback extends UploadStepCallback {
    private final CrmPayPlanActivity activity;
    private final int index;
    private final String[] paths;
    private final boolean create;

    PayPlanUploadCallback(CrmPayPlanActivity activity, int index, String[] paths, boolean create) {
        super(activity);
        this.activity = activity;
        this.index = index;
        this.paths = paths;
        this.create = create;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        activity.imagePaths.add(pic.imageUrl != null && pic.imageUrl.length() > 0 ? pic.imageUrl : fileId);
        if (index + 1 < paths.length) {
            CrmPayPlanActivity.uploadAttachmentAt(activity, paths, index + 1, create);
        } else if (create) {
            activity.submitCreate();
        } else {
            activity.submitUpdate();
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
