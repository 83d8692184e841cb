/*
 * Shows the cover layout of the hosting activity while the list's dial window is open, and hides
 * it when the window closes.
 */
package com.pelvara.oa.crm.fragment;

import com.pelvara.oa.crm.view.CanCoverLayout;
import com.pelvara.oa.crm.view.CustomerListView;

/**
 * While the dial window of the customer list is open, the hosting screen is covered.
 */
class CustomerListener implements CustomerListView.DialWindowListener {
    private final CustomerListFragment fragment;

    CustomerListener(CustomerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialWindowShow() {
        // Nothing happens when the activity does not implement CanCoverLayout, or when
        // getActivity() returns null because the fragment is detached.
        if (fragment.getActivity() instanceof CanCoverLayout) {
            ((CanCoverLayout) fragment.getActivity()).showCoverLayout();
        }
    }

    @Override
    public void onDialWindowDismiss() {
        if (fragment.getActivity() instanceof CanCoverLayout) {
            ((CanCoverLayout) fragment.getActivity()).hideCoverLayout();
        }
    }
}
