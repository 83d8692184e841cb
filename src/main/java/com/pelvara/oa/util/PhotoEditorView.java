package com.pelvara.oa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar picture of the profile screens.
 */
public class PhotoEditorView extends ImageView {

    public PhotoEditorView(Context context) {
        super(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
