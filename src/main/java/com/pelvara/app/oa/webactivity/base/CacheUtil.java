/*
 * Maps a base URL to the path of a cache folder, without creating that folder.
 */
package com.pelvara.app.oa.webactivity.base;

import android.text.TextUtils;

import com.calrovel.wbg.ContextUtil;

import java.io.File;

/**
 * 离线缓存目录：每个 baseUrl 对应 cache/web_cache 下的一个目录
 */
public class CacheUtil {

    /**
     * @return 以 "/" 结尾的目录路径
     */
    public static String getCacheDir(String baseUrl) {
        String name = TextUtils.isEmpty(baseUrl) ? "default" : baseUrl.replaceFirst("^[a-zA-Z]+://", "").replaceAll("[^a-zA-Z0-9._-]", "_");
        File dir = new File(ContextUtil.getContext().getCacheDir(), "web_cache" + File.separator + name);
        return dir.getAbsolutePath() + File.separator;
    }
}
