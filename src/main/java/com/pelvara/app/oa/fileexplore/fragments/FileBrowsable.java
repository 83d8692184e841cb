/*
 * Implemented by folder-browsing pages: the host opens directories, forwards Back, and restores
 * the child page and path.
 */
package com.pelvara.app.oa.fileexplore.fragments;

import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 可浏览目录的页面
 */
public interface FileBrowsable {
    void openDirectory(File directory);

    /**
     * @return 已处理返回键时为 true
     */
    boolean onBackPressed();

    void restoreState(Fragment restoredChild, String restoredPath);
}
