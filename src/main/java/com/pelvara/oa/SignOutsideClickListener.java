package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on SignOutsideActivity (debounced): back keeps the draft and the receivers and closes;
 * "签到" checks the input and sends (photos first); the address row returns to the map to pick
 * again; the contacts row opens the contact picker (request 4000).
 */
class SignOutsideClickListener extends DialogClickListener {
    private final SignOutsideActivity activity;

    SignOutsideClickListener(SignOutsideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            activity.saveDraft();
            activity.clearDraft();
            activity.finish();
        } else if (id == R.id.tv_submit) {
            if (activity.checkInput()) {
                activity.uploadPictures();
            }
        } else if (id == R.id.rl_address) {
            activity.finish();
        } else if (id == R.id.rl_chose) {
            android.content.Intent intent = new android.content.Intent(activity, ContactBookScopeActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("selectedContacts", activity.pickedContacts);
            activity.startActivityForResult(intent, 4000);
        }
    }
}
