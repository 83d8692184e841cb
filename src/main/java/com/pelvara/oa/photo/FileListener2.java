package com.pelvara.oa.photo;

import android.content.DialogInterface;

/**
 * "Cancel" of PreviewActivity's delete question: keeps the photo.
 */
public class FileListener2 implements DialogInterface.OnClickListener {

    public FileListener2(PreviewActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
