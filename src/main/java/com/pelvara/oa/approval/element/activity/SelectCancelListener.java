/*
 * Clears the selected indexes of the GeneralSelectActivity, posts that empty selection through
 * postSelectResult, then finishes the activity.
 */
package com.pelvara.oa.approval.element.activity;

import android.view.View;

/**
 * "Remove" clears the element's selection and closes the picker.
 */
public class SelectCancelListener implements View.OnClickListener {

    private final GeneralSelectActivity activity;

    public SelectCancelListener(GeneralSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clear must come before the post, so the element receives an empty selection.
        activity.selectedIds.clear();
        GeneralSelectActivity.postSelectResult(activity);
        activity.finish();
    }
}
