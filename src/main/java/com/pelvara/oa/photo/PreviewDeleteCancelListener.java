package com.pelvara.oa.photo;

import android.content.DialogInterface;

/**
 * "Cancel" of PreviewActivity's delete question: keeps the photo.
 */
public class PreviewDeleteCancelListener implements DialogInterface.OnClickListener {

    public PreviewDeleteCancelListener(PreviewActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
