/*
 * Wraps a DeleteableListView of images and switches it between edit and preview behaviour. Tapping
 * an image opens ScanImagesActivity, in delete mode when editing and in preview mode otherwise.
 * Tapping add while editing either shows a limit dialog or passes the current image count to the
 * callback. setImageUrls replaces the shown images and adds a file scheme only in edit mode.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class ContractImageView extends LinearLayout {

    DeleteableListView deleteableListView;

    /**
     * The listeners read this when a click happens, so setAddMode changes their behaviour without
     * reattaching them.
     */
    public boolean isEdit = true;

    private Callback callback;

    private Context mContext;

    /**
     * Handed to addImageView only in edit mode; preview mode passes null.
     */
    private static final String SCHEME = "file://";

    public ContractImageView(Context context) {
        this(context, null);
    }

    public ContractImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        addView(generalView());
    }

    /**
     * Also forwards the mode to the list view, which controls its own add affordance. Call this
     * before setImageUrls, because that method picks the scheme from isEdit.
     */
    public void setAddMode(boolean addMode) {
        isEdit = addMode;
        if (null != deleteableListView) {
            deleteableListView.setAddMode(addMode);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    private DeleteableListView generalView() {
        deleteableListView = new DeleteableListView(mContext);
        deleteableListView.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View v, int position) {
                // The paths are read at click time, so the viewer gets the current list; a tap on
                // an empty list does nothing.
                List<String> imgUrls = deleteableListView.getPathList();
                if (imgUrls != null && imgUrls.size() > 0) {
                    if (isEdit) {
                        ScanImagesActivity.ActionForDelete(mContext,
                                StringUtils.toArrayList(imgUrls),
                                position,
                                "CONTRACT_IMG_KEY",
                                true,
                                false);
                    } else {
                        ScanImagesActivity.ActionForPreview(mContext,
                                StringUtils.toArrayList(imgUrls),
                                position);
                    }

                }
            }
        });
        deleteableListView.setImageAddListener(new DeleteableListView.ImageAddListener() {
            @Override
            public void onImageAdd(View v) {
                if (!isEdit) {
                    return;
                }
                // The limit is checked against the number of paths. When there is room, the
                // callback receives getImageNum, and nothing happens if no callback is set.
                if (deleteableListView.getPathList().size() >= DeleteableListView.MAX_IMAGE_NUM) {
                    showAttachmentAlermDialog(R.string.image_max_size);
                } else if (callback != null) {
                    callback.call(deleteableListView.getImageNum());
                }
            }
        });
        return deleteableListView;
    }

    private void showAttachmentAlermDialog(@StringRes int hint) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext);
        dialog.content(hint);
        dialog.positiveText("知道了");
        dialog.build().show();
    }

    public void setImageUrls(List<String> urls) {
        if (deleteableListView == null)
            return;
        // Clearing first makes this a replace, so repeated calls do not append duplicates.
        deleteableListView.clearImages();
        if (isEdit) {
            deleteableListView.addImageView(urls, SCHEME);
        } else {
            deleteableListView.addImageView(urls, null);
        }
    }
}
