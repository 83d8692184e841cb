/*
 * Adds a progress callback that also gives the speed. The inherited progress method gets an empty
 * default, so implementers only write onProgress.
 */
package com.pelvara.app.oa.file.download.interfaces;

import com.pelvara.app.oa.file.download.IDownloadListener;

/**
 * 带下载速度的回调
 */
public interface OnDownloadListener extends IDownloadListener {
    void onProgress(double progress, int speed);

    @Override
    default void onDownloadProgressChange(double progress) {
    }
}
