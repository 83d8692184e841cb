package com.pelvara.oa.crm.fragment;

import android.view.View;

/**
 * The cancel button of the search bar closes the search screen.
 */
class ClearSearchClickListener implements View.OnClickListener {
    private final CustomerSearchFragment fragment;

    ClearSearchClickListener(CustomerSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
