package com.pelvara.oa;

import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to uploading a picture of ChatMessageActivity: the picture message is published; a
 * failure marks it failed.
 */
class ImageUploadCallback extends UploadStepCallback {
    private final ChatMessageActivity activity;
    private final ChatMessage message;

    ImageUploadCallback(ChatMessageActivity activity, ChatMessage message, String imagePath) {
        super(activity);
        this.activity = activity;
        this.message = message;
    }

    @Override
    void onUploaded(String fileId, UploadFileApi.UploadFileAPIResponse.CodeStatePic pic) {
        ChatSent.uploaded(activity, message, pic.id != null ? pic.id : fileId);
    }

    @Override
    void onFailed(BasicResponse response) {
        ChatSent.failed(activity, message);
    }
}
