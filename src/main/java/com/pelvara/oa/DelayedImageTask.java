/*
 * Runs later with the picked image paths. Unless none were picked or the screen is closing, it
 * adds their number to the chat's photoCount and passes them to sendImages.
 */
package com.pelvara.oa;

import java.util.List;

/**
 * Shortly after pictures were picked on ChatMessageActivity, they are sent.
 */
class DelayedImageTask implements Runnable {
    private final ChatMessageActivity activity;
    private final List<String> images;

    DelayedImageTask(ChatMessageActivity activity, List<String> images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void run() {
        if (images == null || images.isEmpty() || activity.isFinishing()) {
            return;
        }
        activity.photoCount += images.size();
        activity.sendImages(images);
    }
}
