package com.pelvara.oa.fragment;

import android.view.View;

/**
 * Opens the type filter popup of ContactFeedListFragment under its button, or closes it.
 */
class FilterButtonClickListener implements View.OnClickListener {
    private final ContactFeedListFragment fragment;

    FilterButtonClickListener(ContactFeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.filterPopup.isShowing()) {
            fragment.filterPopup.dismiss();
        } else {
            fragment.filterPopup.showAsDropDown(v);
        }
    }
}
