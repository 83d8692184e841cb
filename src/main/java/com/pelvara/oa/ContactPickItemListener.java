package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * "从通讯录选择" in ShowSpecialContactActivity's add menu: pick existing CRM contacts for the
 * customer (SelectContactActivity, request 4102; the list reloads on RESULT_OK).
 */
class ContactPickItemListener implements View.OnClickListener {
    private final ShowSpecialContactActivity activity;
    private final PopupWindow menu;

    ContactPickItemListener(ShowSpecialContactActivity activity, PopupWindow menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.dismiss();
        Intent intent = new Intent(activity, SelectContactActivity.class);
        intent.putExtra("title", "选择联系人");
        intent.putExtra("customer", activity.customer);
        intent.putExtra("contactsList", new ArrayList<>(activity.contacts));
        activity.startActivityForResult(intent, 4102);
    }
}
