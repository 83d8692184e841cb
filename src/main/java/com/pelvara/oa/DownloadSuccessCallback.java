/*
 * Hides the progress area and shows a fixed completion text. It turns actionButton into an open
 * button backed by a JsonHelper for the file, then opens the file once right away.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.util.LocalFileUtil;

import java.io.File;

/**
 * The attachment of AttachmentLoadActivity has arrived: it opens, and the button can open it
 * again.
 */
class DownloadSuccessCallback implements LocalFileUtil.SuccessCallback {
    private final AttachmentLoadActivity activity;

    DownloadSuccessCallback(AttachmentLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(File file) {
        // A closing screen is neither updated nor asked to open the file.
        if (activity.isFinishing()) {
            return;
        }
        activity.progressContainer.setVisibility(View.GONE);
        activity.messageView.setVisibility(View.VISIBLE);
        activity.messageView.setText("下载完成");
        activity.actionButton.setVisibility(View.VISIBLE);
        activity.actionButton.setText(R.string.open_wps);
        activity.actionButton.setOnClickListener(new JsonHelper(activity, file));
        activity.openDownloadedFile(file);
    }
}
