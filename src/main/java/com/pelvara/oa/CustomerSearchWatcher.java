package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the customers of SelectCustomerActivity by name or pinyin as the search text changes.
 */
class CustomerSearchWatcher implements TextWatcher {
    private final SelectCustomerActivity activity;

    CustomerSearchWatcher(SelectCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SelectCustomerActivity.filterData(activity, s == null ? "" : s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
