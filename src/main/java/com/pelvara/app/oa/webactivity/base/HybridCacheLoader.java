/*
 * Variant of CacheLoader whose fetchResource downloads into a ".temp" sibling and renames it over
 * the cached file only once the download has produced a file. A failed update therefore keeps the
 * old copy instead of deleting it first. checkUpdate reaches this override for each non-config
 * entry it updates.
 */
package com.pelvara.app.oa.webactivity.base;

import android.content.Context;

import java.io.File;

public class HybridCacheLoader extends CacheLoader {

    public HybridCacheLoader(Context context, String baseUrl, String configFileName) {
        super( context,  baseUrl,  configFileName);
    }
    @Override
    public boolean fetchResource(String url) {
        File file = new File(toLocalPath(url));
        if (file.isDirectory()) {
            return false;
        }

        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        /*这里先下载到.temp文件，下载成功才会覆盖本地缓存*/
        File tempFile = new File(file.getAbsolutePath() + ".temp");

        log("fetchRes: ", url, " --> ", file.getAbsolutePath());

        download(url, tempFile);
        // The rename result is the success value checkUpdate uses to decide whether to keep the
        // old version.
        if (tempFile.exists()) {
            return tempFile.renameTo(file);
        } else {
            return false;
        }
    }

}
