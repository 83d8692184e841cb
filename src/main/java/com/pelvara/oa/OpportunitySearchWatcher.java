/*
 * Passes the trimmed search text to SelectOpportunityActivity's filter after each edit; the other
 * two callbacks do nothing.
 */
package com.pelvara.oa;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the opportunities of SelectOpportunityActivity as the search text changes.
 */
class OpportunitySearchWatcher implements TextWatcher {
    private final SelectOpportunityActivity activity;

    OpportunitySearchWatcher(SelectOpportunityActivity activity) {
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
        // A null Editable is passed as "", and surrounding spaces are dropped, so "  abc " filters
        // as "abc".
        activity.filterOpportunities(s == null ? "" : s.toString().trim());
    }
}
