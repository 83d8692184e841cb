/*
 * Handles the single upload of a new contact's card photo. The progress dialog is closed first.
 * Then, unless the screen is finishing, a successful response with a picture stores its url (or
 * id) on the activity and on the contact model, and the contact is created. Any other response is
 * toasted as a failure.
 */
package com.pelvara.oa;

import android.app.ProgressDialog;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of uploading the card photo of a new contact on CrmContactActivity: the photo becomes
 * the contact's card and the contact is created.
 */
class UploadPhotoHandler implements BasicResponse.APIFinishCallback {
    private final CrmContactActivity activity;
    private final ProgressDialog progressDialog;

    UploadPhotoHandler(CrmContactActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Dismissed before the finishing check so the dialog never outlives the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof UploadFileApi.UploadFileAPIResponse
                && ((UploadFileApi.UploadFileAPIResponse) response).codeStatePic != null) {
            UploadFileApi.UploadFileAPIResponse.CodeStatePic pic = ((UploadFileApi.UploadFileAPIResponse) response).codeStatePic;
            // Falls back to the id only when imageUrl is null, so an empty url is kept as is,
            // unlike UploadCallback, which also checks the length.
            activity.uploadedPhotoUrl = pic.imageUrl != null ? pic.imageUrl : pic.id;
            activity.isDialogShowing();
            activity.contactModel.setCard(activity.uploadedPhotoUrl);
            activity.createContact();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
