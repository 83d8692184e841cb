package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The search box of a contact screen filters its list as the user types: contact book screens
 * through their adapter's filter (hiding the index bar while searching), SelectContactActivity
 * through its own filter.
 */
class ContactSearchWatcher implements TextWatcher {
    private BaseContactBookActivity bookActivity;
    private SelectContactActivity selectActivity;

    ContactSearchWatcher(BaseContactBookActivity activity) {
        this.bookActivity = activity;
    }

    ContactSearchWatcher(SelectContactActivity activity) {
        this.selectActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s == null ? "" : s.toString();
        if (selectActivity != null) {
            SelectContactActivity.filterData(selectActivity, text);
            return;
        }
        if (bookActivity.listView != null) {
            bookActivity.updateIndexBarVisibility(text);
        }
        if (bookActivity.adapter != null && bookActivity.adapter.getFilter() != null) {
            bookActivity.adapter.getFilter().filter(text);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
