package com.pelvara.oa;

import android.view.View;

/**
 * The first header tab of an ARADetailActivity shows the item's details (and hides the read
 * receipts).
 */
class FirstClickListener implements View.OnClickListener {
    private final ARADetailActivity activity;

    FirstClickListener(ARADetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.detailContainer != null) {
            activity.detailContainer.setVisibility(View.VISIBLE);
        }
        if (activity.receiptRow != null) {
            activity.receiptRow.setVisibility(View.GONE);
        }
    }
}
