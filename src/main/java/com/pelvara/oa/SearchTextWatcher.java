package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The filter fields of SearchByTypeActivity (people, start, end): the filter toggle shows whether
 * any filter is set.
 */
class SearchTextWatcher implements TextWatcher {
    private final SearchByTypeActivity activity;

    SearchTextWatcher(SearchByTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.filterToggle.setSelected(activity.hasFilters());
    }
}
