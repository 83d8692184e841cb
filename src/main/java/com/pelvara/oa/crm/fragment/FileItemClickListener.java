package com.pelvara.oa.crm.fragment;

import android.graphics.Color;

import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.crm.controller.CustomerStatusController;

/**
 * Keeps the customer tab of the header in step with the filter: blue while a filter is in force,
 * and its arrow back down once the drop-down closes.
 */
class FileItemClickListener extends CustomerStatusController.Listener {
    private final CustomerFragment fragment;
    private final ModeState state;

    FileItemClickListener(CustomerFragment fragment, ModeState state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void onFilter(SearchCustomerCondition condition) {
        state.selected = !condition.isEmpty();
        update();
    }

    @Override
    public void onDismiss() {
        update();
    }

    private void update() {
        if (fragment.mode != state.mode) {
            return;
        }
        if (state.selected) {
            fragment.customerCountView.setTextColor(Color.parseColor("#2888e5"));
            fragment.customerCountView.setCompoundDrawables(fragment.customerTabIconAlt, null,
                    fragment.updateTimeIconSelected, null);
        } else {
            fragment.customerCountView.setTextColor(Color.parseColor("#4e535b"));
            fragment.customerCountView.setCompoundDrawables(fragment.customerTabIconSelected, null,
                    fragment.customerTabIconNormal, null);
        }
    }
}
