/*
 * Receives the upload result for one voice ChatMessage and passes it to ChatSent: the uploaded
 * file's id on success, a failure otherwise.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.net.FileUploadApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to uploading a voice recording of ChatMessageActivity: the voice message is published; a
 * failure marks it failed.
 */
class AudioUploadCallback implements BasicResponse.APIFinishCallback {
    private final ChatMessageActivity activity;
    private final ChatMessage message;

    AudioUploadCallback(ChatMessageActivity activity, ChatMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Once the chat screen is closing, the answer is ignored, so the message is neither
        // published nor marked failed.
        if (activity.isFinishing()) {
            return;
        }
        // Success also needs the file-upload response type and a non-null codeStatePic, because
        // its id is what gets sent; anything less is a failure.
        if (ApiResults.ok(response) && response instanceof FileUploadApi.FileUploadAPIResponse
                && ((FileUploadApi.FileUploadAPIResponse) response).codeStatePic != null) {
            ChatSent.uploaded(activity, message, ((FileUploadApi.FileUploadAPIResponse) response).codeStatePic.id);
        } else {
            ChatSent.failed(activity, message);
        }
    }
}
