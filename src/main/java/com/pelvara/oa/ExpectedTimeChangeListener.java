package com.pelvara.oa;

import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.util.DateFormatUtil;

/**
 * The date wheel of the expected signing date on CreateOpportunityActivity: each turn stores the
 * date on the opportunity and shows it; an opportunity's information is saved when the wheel
 * closes.
 */
class ExpectedTimeChangeListener implements com.pelvara.oa.views.DateTimeChangeListener {
    private final CreateOpportunityActivity activity;
    private final CrmCustomSelectItemView selector;

    ExpectedTimeChangeListener(CreateOpportunityActivity activity, CrmCustomSelectItemView selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public void onDateTimeChanged(String millis) {
        try {
            activity.opportunity.setExpectedTime(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return;
        }
        selector.setContent(DateFormatUtil.formatDate(millis));
        if (activity.opportunityType == 1) {
            activity.requestUpdate();
        }
    }
}
