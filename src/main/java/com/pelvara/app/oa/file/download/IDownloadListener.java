/*
 * Callbacks for a download: progress updates, then success with the saved file, or failure.
 */
package com.pelvara.app.oa.file.download;

import java.io.File;

/**
 * 下载进度和结果的回调，progress 为 0..1
 */
public interface IDownloadListener {
    void onDownloadProgressChange(double progress);

    void onDownloadSuccess(File file);

    void onDownloadFailure();
}
