package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The keyword of SearchByTypeActivity: once it is emptied and no filter is set, the results go
 * away.
 */
class SearchInputWatcher implements TextWatcher {
    private final SearchByTypeActivity activity;

    SearchInputWatcher(SearchByTypeActivity activity) {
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
        if (s.toString().trim().length() == 0 && !activity.hasFilters()) {
            activity.listData.clear();
            activity.adapter.notifyDataSetChanged();
        }
    }
}
