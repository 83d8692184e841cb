package com.pelvara.oa;

import android.view.View;

import java.io.File;

/**
 * The "open" button of AttachmentLoadActivity opens the downloaded file again.
 */
class JsonHelper implements View.OnClickListener {
    private final AttachmentLoadActivity activity;
    private final File file;

    JsonHelper(AttachmentLoadActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        activity.openDownloadedFile(file);
    }
}
