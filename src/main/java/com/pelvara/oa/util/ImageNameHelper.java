/*
 * Builds an image URL for a requested size by appending a path suffix to the original URL, or
 * leaves it unchanged for the normal size.
 */
package com.pelvara.oa.util;

import android.text.TextUtils;

public final class ImageNameHelper {

    public enum ImageType {IAMGAE_NOMARL, IAMGAE_SMALL, IAMGAE_BIG}

    public static String appendSizeSuffix(String orignalUrl, ImageType type) {
        // Null or empty input gives an empty string, never a bare suffix such as "/small".
        if (TextUtils.isEmpty(orignalUrl)) {
            return "";
        }
        switch (type) {
            case IAMGAE_SMALL:
                return orignalUrl + "/small";
            case IAMGAE_BIG:
                return orignalUrl + "/big";
            case IAMGAE_NOMARL: // fall through
            default:
                return orignalUrl;
        }
    }
}
