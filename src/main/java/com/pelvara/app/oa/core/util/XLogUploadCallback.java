/*
 * Upload-completion callback for an xlog file: on success it passes the file's URL to
 * XLogManager.uploadFeedback, and on failure it only logs.
 */
package com.pelvara.app.oa.core.util;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.lib.sdk.log.PelvaraLog;

final class XLogUploadCallback implements UploadMangerUtils.CompleteCallback {
    /**
     * Must be set by whoever creates this callback; it is passed to the feedback post.
     */
    Context context;

    @Override
    public void onComplete(@Nullable QiniuFile file) {
        PelvaraLog.debug("XLogManager", "xlog file upload success...");
        XLogManager.uploadFeedback(context, file.url);
    }

    @Override
    public void onError() {
        PelvaraLog.debug("XLogManager", "xlog file upload filed...");
    }
}
