/*
 * Moves the screen from the progress area to the message view and shows the given reason. A null
 * or empty reason is replaced by a fixed failure text.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.util.LocalFileUtil;

/**
 * The attachment of AttachmentLoadActivity could not be downloaded: the reason shows.
 */
class DownloadFailureCallback implements LocalFileUtil.FailureCallback {
    private final AttachmentLoadActivity activity;

    DownloadFailureCallback(AttachmentLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        // A closing screen is not updated.
        if (activity.isFinishing()) {
            return;
        }
        activity.progressContainer.setVisibility(View.GONE);
        activity.messageView.setVisibility(View.VISIBLE);
        activity.messageView.setText(message != null && message.length() > 0 ? message : "下载失败");
    }
}
