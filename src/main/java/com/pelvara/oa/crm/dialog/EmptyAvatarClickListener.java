package com.pelvara.oa.crm.dialog;

import android.view.View;

/**
 * The placeholder shown when nobody liked: a tap closes the dialog.
 */
class EmptyAvatarClickListener implements View.OnClickListener {
    private final LikerAdapter adapter;

    EmptyAvatarClickListener(LikerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.likesDialog.dismiss();
    }
}
