package com.pelvara.oa;

import android.view.View;
import android.widget.PopupWindow;

/**
 * "新建联系人" in ShowSpecialContactActivity's add menu: a new CRM contact already tied to the
 * customer (CrmContactActivity, request 4102; the list reloads on RESULT_OK).
 */
class ContactImportItemListener implements View.OnClickListener {
    private final ShowSpecialContactActivity activity;
    private final PopupWindow menu;

    ContactImportItemListener(ShowSpecialContactActivity activity, PopupWindow menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.dismiss();
        activity.startActivityForResult(CrmContactActivity.createIntentWithIds(activity, -1, activity.customer.getId()), 4102);
    }
}
