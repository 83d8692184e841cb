/*
 * Uploads the pictures of several ChatMessageActivity messages on its own thread, pairing the
 * message at index i with the path at index i and stopping at the end of the shorter list. Each
 * upload runs synchronously, so pictures go up one at a time and in order. Each result is posted
 * to messageHandler so that ChatSent updates the message there.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.List;

/**
 * Uploads several pictures of ChatMessageActivity one after another off the UI thread; each
 * uploaded picture's message is published, a failed one is marked failed.
 */
class ImageSendTask extends Thread {
    private final ChatMessageActivity activity;
    private final List<ChatMessage> messages;
    private final List<String> paths;

    ImageSendTask(ChatMessageActivity activity, List<ChatMessage> messages, List<String> paths) {
        this.activity = activity;
        this.messages = messages;
        this.paths = paths;
    }

    @Override
    public void run() {
        for (int i = 0; i < messages.size() && i < paths.size(); i++) {
            final ChatMessage message = messages.get(i);
            BasicResponse response = new PelvaraSyncRestClient().executeSync(new UploadFileApi(paths.get(i)));
            // A null result sends the message down the failed path below.
            final UploadFileApi.UploadFileAPIResponse.CodeStatePic pic = UploadStepCallback.uploaded(response);
            activity.messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pic != null) {
                        // The picture's id is sent when present, otherwise its image URL.
                        ChatSent.uploaded(activity, message, pic.id != null ? pic.id : pic.imageUrl);
                    } else {
                        ChatSent.failed(activity, message);
                    }
                }
            });
        }
    }
}
