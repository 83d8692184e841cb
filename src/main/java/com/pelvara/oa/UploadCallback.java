package com.pelvara.oa;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.List;

/**
 * One local image of CrmContractActivity uploaded: its url joins the contract's images; then the
 * next one goes up, or, after the last, the contract is created (new) or saved (info).
 */
class UploadCallback extends UploadStepCallback {
    private final CrmContractActivity activity;
    private final int position;
    private final List<String> paths;

    UploadCallback(CrmContractActivity activity, int position, List<String> paths) {
        super(activity);
        this.activity = activity;
        this.position = position;
        this.paths = paths;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        activity.existingImageUrls.add(pic.imageUrl != null && pic.imageUrl.length() > 0 ? pic.imageUrl : fileId);
        if (position + 1 < paths.size()) {
            CrmContractActivity.continueUpload(activity, position + 1, paths);
            return;
        }
        activity.contract.attachments = activity.buildAttachmentString();
        if (activity.operationType == 0) {
            CrmContractActivity.requestCreate(activity, activity.contract);
        } else {
            CrmContractActivity.requestUpdate(activity, activity.contract);
        }
    }

    @Override
    void onFailed(BasicResponse response) {
        activity.dismissProgress();
    }
}
