package com.pelvara.oa;

import com.pelvara.oa.net.UploadBitmapApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to uploading the new avatar on MeDetailAcitvity: the file becomes the user's avatar and
 * the profile is saved with it; a failure tells the server's message.
 */
class AvatarUploadResponseHandler implements BasicResponse.APIFinishCallback {
    private final MeDetailAcitvity activity;

    AvatarUploadResponseHandler(MeDetailAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response) && response instanceof UploadBitmapApi.UploadFileAPIResponse
                && ((UploadBitmapApi.UploadFileAPIResponse) response).codeStatePic != null) {
            UploadBitmapApi.UploadFileAPIResponse.CodeStatePic pic = ((UploadBitmapApi.UploadFileAPIResponse) response).codeStatePic;
            if (pic.imageUrl != null && pic.imageUrl.length() > 0) {
                activity.currentUser.setAvatar(pic.imageUrl);
            }
            activity.pendingValue = pic.id;
            activity.saveProfile();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
