package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Common shape of the answers to one step of a screen's one-by-one file upload (POST
 * files/uploader): a successful step hands over the uploaded file's id (its image url when the
 * server gives no id); a failed one tells the server's message. The subclasses carry on with the
 * next file or send the form.
 */
abstract class UploadStepCallback implements BasicResponse.APIFinishCallback {
    final Activity host;

    UploadStepCallback(Activity host) {
        this.host = host;
    }

    @Override
    public final void OnRemoteApiFinish(BasicResponse response) {
        if (host.isFinishing()) {
            return;
        }
        UploadFileApi.UploadFileAPIResponse.CodeStatePic pic = uploaded(response);
        if (pic == null) {
            onFailed(response);
            ApiResults.toastFailure(host, response);
            return;
        }
        onUploaded(pic.id != null && pic.id.length() > 0 ? pic.id : pic.imageUrl, pic);
    }

    static UploadFileApi.UploadFileAPIResponse.CodeStatePic uploaded(BasicResponse response) {
        if (ApiResults.ok(response) && response instanceof UploadFileApi.UploadFileAPIResponse) {
            return ((UploadFileApi.UploadFileAPIResponse) response).codeStatePic;
        }
        return null;
    }

    /** The file is on the server, under the given id. */
    abstract void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic);

    /** The step failed; the message is toasted after this. */
    abstract void onFailed(BasicResponse response);
}
