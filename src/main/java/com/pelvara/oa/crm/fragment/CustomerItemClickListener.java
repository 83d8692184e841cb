package com.pelvara.oa.crm.fragment;

import android.view.View;

import com.pelvara.oa.CrmFragmentActivity;

/**
 * The search tab of the header opens the customer search of the current mode.
 */
class CustomerItemClickListener implements View.OnClickListener {
    private final CustomerFragment fragment;

    CustomerItemClickListener(CustomerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            CrmFragmentActivity.start(fragment.getActivity(), "fragment_search" + fragment.mode);
        }
    }
}
