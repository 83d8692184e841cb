package com.pelvara.oa;

import android.view.View;
import android.widget.PopupWindow;

/**
 * "手机导入" in the add menu of the contact list (CrmFragmentActivity): opens the import of phone
 * contacts.
 */
class PhoneImportClickListener implements View.OnClickListener {
    private final CrmFragmentActivity activity;
    private final PopupWindow popup;

    PhoneImportClickListener(CrmFragmentActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        activity.startActivity(CrmImportContactsActivity.createIntent(activity));
    }
}
