package com.pelvara.oa.crm.fragment;

import com.pelvara.oa.crm.controller.CustomerSortOption;
import com.pelvara.oa.crm.controller.SaleFunnelController;
import com.pelvara.oa.crm.event.OnCustomerSortEvent;
import com.pelvara.oa.sdk.event.EventBus;

/**
 * A sort chosen in the drop-down of a mode becomes the title of the sort tab and is sent to that
 * mode's list.
 */
class LocalImageLoadTask extends SaleFunnelController.Listener {
    private final CustomerFragment fragment;
    private final ModeState state;

    LocalImageLoadTask(CustomerFragment fragment, ModeState state) {
        this.fragment = fragment;
        this.state = state;
    }

    @Override
    public void onSortSelected(CustomerSortOption option) {
        state.title = option.title;
        if (fragment.mode == state.mode) {
            fragment.updateTimeView.setText(option.title);
        }
        EventBus.getDefault().post(new OnCustomerSortEvent(state.mode, option));
    }
}
