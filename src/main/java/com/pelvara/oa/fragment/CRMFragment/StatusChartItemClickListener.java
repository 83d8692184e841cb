package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.crm.SearchCustomerCondition;
import com.pelvara.oa.crm.event.OnCustomerFilteEvent;
import com.pelvara.oa.model.CrmModel.BarEntity;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.views.crm.ItemClickListener;

/**
 * A bar of CustomerStatusFragment narrows the customers of its mode to that status: the filter
 * goes out as an OnCustomerFilteEvent, which the customer list and the chart of the same mode
 * apply.
 */
class StatusChartItemClickListener implements ItemClickListener {
    private final CustomerStatusFragment fragment;

    StatusChartItemClickListener(CustomerStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BarEntity entity) {
        if (entity == null || entity.dictItem == null) {
            return;
        }
        SearchCustomerCondition condition = new SearchCustomerCondition();
        condition.add(entity.dictItem);
        EventBus.getDefault().post(new OnCustomerFilteEvent(fragment.mode, condition));
    }
}
