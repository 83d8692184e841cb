/*
 * Rewrites image URLs between size variants: resolveUrl strips an existing size or format marker
 * from the end, then buildImageUrl appends the one for the requested ImageType. When the static
 * transformEnabled flag is false, the format suffix ("-raw" or "2webp") is left off, but the size
 * marker is still added.
 */
package com.pelvara.design.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class ImageUtil {
    private static final List<String> sizeSuffixes = Arrays.asList("small", "mid", "big");
    public static boolean transformEnabled = true;

    public static String resolveUrl(String url, ImageType type) {
        if (null == url || TextUtils.isEmpty(url)) {
            return "";
        }
        String[] arr = url.split("/");
        // Path-style variant: "x/pic.jpg/mid" becomes "x/pic.jpg".
        if (sizeSuffixes.contains(arr[arr.length - 1])) {
            url = url.substring(0, url.lastIndexOf("/"));
        } else {
            int idx = url.lastIndexOf("-");
            // Dash-style variant: "x/pic-mid2webp" has the tail "mid2webp", which isSizeVariant
            // accepts, giving "x/pic"; idx > 0 leaves a URL that starts with its only dash
            // unchanged.
            if (idx > 0 && isSizeVariant(url.substring(idx + 1))) {
                url = url.substring(0, idx);
            }
        }
        return buildImageUrl(url, type);
    }

    public static String buildImageUrl(String url, ImageType type) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        switch (type) {
            case IMAGE_ORIGINAL:
                result = url;
                break;
            case IAMGAE_NOMARL:
                result = appendSuffix(url, true);
                break;
            case IAMGAE_SMALL:
                // With transformEnabled, "x/pic" becomes "x/pic-small2webp"; without it,
                // "x/pic-small".
                result = appendSuffix(url + "-small", false);
                break;
            case IMAGE_MID:
                result = appendSuffix(url + "-mid", false);
                break;
            case IMAGE_BIG:
                result = appendSuffix(url + "-big", false);
                break;
        }
        return result;
    }

    private static boolean isSizeVariant(String tail) {
        String size = tail.endsWith("2webp") ? tail.substring(0, tail.length() - 5) : tail;
        // Only a plain "raw" tail matches; "raw2webp" strips to "raw", which is not a size suffix.
        return "raw".equals(tail) || sizeSuffixes.contains(size);
    }

    private static String appendSuffix(String url, boolean isRaw) {
        if (url == null || TextUtils.isEmpty(url)) {
            return "";
        }
        if (!transformEnabled) {
            return url;
        }
        return isRaw ? url + "-raw" : url + "2webp";
    }

    public enum ImageType {
        IMAGE_ORIGINAL,
        IAMGAE_NOMARL,
        IAMGAE_SMALL,
        IMAGE_MID,
        IMAGE_BIG
    }
}
