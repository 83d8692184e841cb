package com.pelvara.oa;

import com.pelvara.oa.approval.element.event.ImageDataEvent;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

/**
 * One picture of a picture field of GeneralApprovalActivity uploaded: its id joins the field's
 * ids; after the field's last picture the field gets them (ImageDataEvent), and once every field
 * is done the form is submitted (or saved, when reopened).
 */
class ApprovalUploadResponseHandler extends UploadStepCallback {
    private final GeneralApprovalActivity activity;
    private final List<String> uploadedIds;
    private final int index;
    private final List<String> paths;
    private final String elementKey;

    ApprovalUploadResponseHandler(GeneralApprovalActivity activity, List<String> uploadedIds, int index,
                                  List<String> paths, String elementKey) {
        super(activity);
        this.activity = activity;
        this.uploadedIds = uploadedIds;
        this.index = index;
        this.paths = paths;
        this.elementKey = elementKey;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        uploadedIds.add(fileId);
        if (index + 1 < paths.size()) {
            activity.uploadImage(elementKey, paths, index + 1, uploadedIds);
            return;
        }
        EventBus.getDefault().post(new ImageDataEvent(elementKey, uploadedIds));
        activity.uploadedCount++;
        if (activity.uploadedCount >= activity.pendingUploadCount) {
            activity.dismissProgress();
            if (activity.isReload) {
                activity.editForm();
            } else {
                activity.submitForm();
            }
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
