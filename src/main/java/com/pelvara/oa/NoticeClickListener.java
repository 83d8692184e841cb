package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on NoticeActivity (debounced): back keeps the draft and the receivers and closes;
 * "发布" checks the input and sends (images first); the receiver row opens the contact scope
 * picker (request 2000).
 */
class NoticeClickListener extends DialogClickListener {
    private final NoticeActivity activity;

    NoticeClickListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            activity.saveDraft();
            activity.cacheReceivers();
            activity.finish();
        } else if (id == R.id.button_add) {
            if (activity.checkInput()) {
                activity.uploadImagesAndSend();
            }
        } else if (id == R.id.select_user_view) {
            Intent intent = new Intent(activity, ContactBookScopeActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("selectedContacts", activity.selectedContacts);
            activity.startActivityForResult(intent, 2000);
        }
    }
}
