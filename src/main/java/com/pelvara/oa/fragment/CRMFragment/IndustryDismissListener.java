package com.pelvara.oa.fragment.CRMFragment;

import android.widget.PopupWindow;

/**
 * Closing the industry picker of SalesLeadsFragment turns its arrow down again.
 */
class IndustryDismissListener implements PopupWindow.OnDismissListener {
    private final SalesLeadsFragment fragment;

    IndustryDismissListener(SalesLeadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        if (fragment.getActivity() != null) {
            fragment.setArrow(fragment.industryView, false);
        }
    }
}
