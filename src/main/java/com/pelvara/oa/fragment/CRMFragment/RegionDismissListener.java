package com.pelvara.oa.fragment.CRMFragment;

import android.widget.PopupWindow;

/**
 * Closing the region picker of SalesLeadsFragment turns its arrow down again.
 */
class RegionDismissListener implements PopupWindow.OnDismissListener {
    private final SalesLeadsFragment fragment;

    RegionDismissListener(SalesLeadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss() {
        if (fragment.getActivity() != null) {
            fragment.setArrow(fragment.regionView, false);
        }
    }
}
