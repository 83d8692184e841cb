package com.pelvara.oa.crm.fragment;

import android.view.View;

/**
 * The customer tab of the header opens the filter drop-down of the current mode.
 */
class CustomerDeleteClickListener implements View.OnClickListener {
    private final CustomerFragment fragment;

    CustomerDeleteClickListener(CustomerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ModeState state = fragment.modeStates.get(fragment.mode);
        if (state != null) {
            fragment.customerCountView.setCompoundDrawables(fragment.customerTabIconSelected, null,
                    fragment.tabIconDown, null);
            state.statusController.show(fragment.contentDividerView);
        }
    }
}
