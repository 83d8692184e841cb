/*
 * Ties the covering of the host activity to the dial window of the search results: the cover is
 * shown with the window and hidden with it.
 */
package com.pelvara.oa.crm.fragment;

import com.pelvara.oa.crm.view.CanCoverLayout;
import com.pelvara.oa.crm.view.CustomerListView;

/**
 * While the dial window of the search results is open, the hosting screen is covered.
 */
class SearchDialWindowListener implements CustomerListView.DialWindowListener {
    private final CustomerSearchFragment fragment;

    SearchDialWindowListener(CustomerSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialWindowShow() {
        // A host that is not a CanCoverLayout, or a null activity, fails the instanceof test and
        // is left alone.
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
