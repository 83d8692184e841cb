package com.pelvara.oa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar picture of the profile screens. showEditor() offers "拍照" and "从相册选择" in a
 * sheet; the choice goes to the {@link EditorListener}, which starts the camera or the gallery.
 */
public class PhotoEditorView extends ImageView {

    public interface EditorListener {
        /** "拍照" was chosen. */
        void onTakePhoto();

        /** "从相册选择" was chosen. */
        void onPickPhoto();
    }

    private EditorListener editorListener;

    public void setEditorListener(EditorListener listener) {
        this.editorListener = listener;
    }

    /** Shows the sheet of picture sources (nothing happens without a listener). */
    public void showEditor() {
        if (editorListener == null) {
            return;
        }
        new com.pelvara.oa.dialog.ActionDialog(getContext(), new com.pelvara.oa.dialog.ActionDialog.OnActionListener() {
            @Override
            public void onAction(int index) {
                if (editorListener == null) {
                    return;
                }
                if (index == 0) {
                    editorListener.onTakePhoto();
                } else {
                    editorListener.onPickPhoto();
                }
            }
        }, "拍照", "从相册选择").show();
    }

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
