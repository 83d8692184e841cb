package com.pelvara.oa.crm.fragment;

import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.crm.controller.CustomerStatusController;
import com.pelvara.oa.crm.event.OnCustomerFilteEvent;
import com.pelvara.oa.sdk.event.EventBus;

/**
 * A filter confirmed in the drop-down of a mode is sent to that mode's pages (list, status chart,
 * funnel).
 */
class FileDeleteClickListener extends CustomerStatusController.Listener {
    private final CustomerFragment fragment;
    private final ModeState state;

    FileDeleteClickListener(CustomerFragment fragment, ModeState state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void onFilter(SearchCustomerCondition condition) {
        state.selected = !condition.isEmpty();
        EventBus.getDefault().post(new OnCustomerFilteEvent(state.mode, condition));
    }
}
