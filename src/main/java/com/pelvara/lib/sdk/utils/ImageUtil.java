package com.pelvara.lib.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Sized variants of the images on the file server, which scales an image when its url carries
 * an "imageView2" instruction.
 */
public class ImageUtil {

    /**
     * The size requested: IAMGAE_SMALL for avatars and thumbnails, IMAGE_MID for list previews,
     * IAMGAE_NOMARL for a screen-wide image, IMAGE_ORIGINAL for the stored file.
     */
    public enum ImageType {
        IAMGAE_SMALL(200), IMAGE_MID(480), IAMGAE_NOMARL(1080), IMAGE_ORIGINAL(0);

        private final int width;

        ImageType(int width) {
            this.width = width;
        }
    }

    /**
     * An http(s) url gets the scaling instruction for the type, e.g. "http://h/a.png" with
     * IAMGAE_SMALL gives "http://h/a.png?imageView2/2/w/200"; local paths, content uris and
     * IMAGE_ORIGINAL keep the url as it is. Null gives "".
     */
    public static String getImageUrl(String url, ImageType type) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!(url.startsWith("http://") || url.startsWith("https://")) || type == null || type.width == 0
                || url.contains("imageView2")) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "imageView2/2/w/" + type.width;
    }

    /**
     * The file path of a "file://" url; any other url is kept.
     */
    public static String urlToPath(String url) {
        return url != null && url.startsWith("file://") ? Uri.parse(url).getPath() : url;
    }

    /**
     * The file id at the end of a file server url, e.g. "abc" for "http://h/files/abc?imageView2/2/w/200";
     * "" when there is none.
     */
    public static String getIdFromUrl(String url) {
        String id = TextUtils.isEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
        return id == null ? "" : id;
    }
}
