package com.pelvara.oa.approval.element;

import android.content.DialogInterface;

/**
 * When an image element's photo dialog closes, the element lets go of it.
 */
public class PicDismissListener implements DialogInterface.OnDismissListener {

    private final ImageElement element;

    public PicDismissListener(ImageElement element) {
        this.element = element;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        element.mDialog = null;
    }
}
