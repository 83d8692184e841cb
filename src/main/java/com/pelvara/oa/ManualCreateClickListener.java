package com.pelvara.oa;

import android.view.View;
import android.widget.PopupWindow;

/**
 * "手动创建" in the add menu of the contact list (CrmFragmentActivity): opens the new contact form.
 */
class ManualCreateClickListener implements View.OnClickListener {
    private final CrmFragmentActivity activity;
    private final PopupWindow popup;

    ManualCreateClickListener(CrmFragmentActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        activity.startActivity(CrmContactActivity.createIntent(activity));
    }
}
