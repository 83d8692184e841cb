package com.pelvara.oa.util;

public class UrlUtils {

    /**
     * The url of an uploaded picture.
     */
    public static String getImageUrl(String fileId) {
        return ScreenTextUtils.getFileUrl(fileId);
    }
}
