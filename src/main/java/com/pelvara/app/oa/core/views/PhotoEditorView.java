/*
 * A Fresco image view used as a photo slot. A click asks the EditorListener to pick a photo with
 * request code 1, and the caller shows the result by passing its file path to setPhotoBitmap.
 * mHasSetPhoto records whether a picked photo is shown, and resetDefaultPhoto or an empty path
 * returns the view to its default state.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 照片编辑控件
 */
public class PhotoEditorView extends SimpleDraweeView implements View.OnClickListener {
    public static final int REQUEST_PICK_PHOTO = 1;
    private EditorListener mListener;
    /**
     * True only between a setPhotoBitmap call with a non-empty path and the next reset.
     */
    private boolean mHasSetPhoto = false;

    public PhotoEditorView(Context context) {
        super(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasSetPhoto() {
        return mHasSetPhoto;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onRequestPickPhoto(REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view becomes its own click listener only when inflated from XML, so instances built
        // in code do not react to clicks this way.
        setOnClickListener(this);
    }

    /**
     * 重置默认照片
     */
    public void resetDefaultPhoto() {
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The null URI clears the displayed image.
        setImageURI((Uri) null);
        setEnabled(true);
        mHasSetPhoto = false;
    }

    public void setEditorListener(EditorListener listener) {
        mListener = listener;
    }

    /**
     * 显示选择的照片，filePath为空时重置为默认照片
     *
     * @param filePath 照片的文件路径
     */
    public void setPhotoBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            resetDefaultPhoto();
            return;
        }

        Uri uri = Uri.parse("file://" + filePath);
        setImageURI(uri);
        setEnabled(true);
        mHasSetPhoto = true;
    }

    public interface EditorListener {
        void onRequestPickPhoto(int requestCode);
    }
}
