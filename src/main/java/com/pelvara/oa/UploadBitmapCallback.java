package com.pelvara.oa;

import com.pelvara.oa.net.UploadBitmapApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to uploading the edited avatar on RegisterStepThreeActivity: the file's id is kept for
 * the profile and its url becomes the user's avatar; a failure tells the server's message.
 */
class UploadBitmapCallback implements BasicResponse.APIFinishCallback {
    private final RegisterStepThreeActivity activity;

    UploadBitmapCallback(RegisterStepThreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response) && response instanceof UploadBitmapApi.UploadFileAPIResponse
                && ((UploadBitmapApi.UploadFileAPIResponse) response).codeStatePic != null) {
            UploadBitmapApi.UploadFileAPIResponse.CodeStatePic pic = ((UploadBitmapApi.UploadFileAPIResponse) response).codeStatePic;
            activity.avatarPath = pic.id;
            activity.user.setAvatar(pic.imageUrl != null && pic.imageUrl.length() > 0 ? pic.imageUrl : pic.id);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
