/*
 * Bridges image taps in an H5 page to the native image preview. The page calls onImageClick with
 * the tapped image's URL, and the preview opens on the list given at construction, at that URL's
 * index.
 */
package com.pelvara.app.oa.hybrid.jsInterface;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.model.FileSource;

import java.util.List;

/**
 * Desc: h5页面,图片查看
 */
public class ImgClickInterface {

    private Context mContext;
    private List<String> urlArr;

    public ImgClickInterface(Context context, List<String> urlArr) {
        this.urlArr = urlArr;
        this.mContext = context;
    }

    /**
     * The annotation exposes this method to the page's JavaScript.
     */
    @JavascriptInterface
    public void onImageClick(final String src) {//src为点击的图片路径

        if (urlArr == null || mContext == null) {
            return;
        }
        // Only an exact string match counts. A URL that is not in the list does nothing, and so
        // does a missing list or context.
        int position = urlArr.indexOf(src);
        if (position == -1) {
            return;
        }
        ScanImagesActivity.ActionForPreview(mContext, urlArr, position, FileSource.OUTSIDE);
    }
}
