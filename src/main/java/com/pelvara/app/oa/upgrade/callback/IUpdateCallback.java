/*
 * Reports download progress as total and current sizes, then either the file or the failure.
 */
package com.pelvara.app.oa.upgrade.callback;

import java.io.File;

/**
 * 安装包下载进度与结果
 */
public interface IUpdateCallback {
    void onProgressChange(int totalSize, int currentSize);

    void onDownloadSuccess(File file);

    void onDownloadFailed(String errorMessage, Exception e);
}
