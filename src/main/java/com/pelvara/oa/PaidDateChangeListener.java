package com.pelvara.oa;

import com.pelvara.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * The date wheel of the paid date on CrmPayPlanActivity or ReceivableMoneyRecordActivity: each
 * turn stores the time on the plan (or record) and shows it in the row; it goes to the server with
 * the screen's next save.
 */
class PaidDateChangeListener implements com.pelvara.oa.views.DateTimeChangeListener {
    private CrmPayPlanActivity planActivity;
    private ReceivableMoneyRecordActivity recordActivity;
    private final CrmCustomSelectItemView view;

    PaidDateChangeListener(CrmPayPlanActivity activity, CrmCustomSelectItemView view) {
        this.planActivity = activity;
        this.view = view;
    }

    PaidDateChangeListener(ReceivableMoneyRecordActivity activity, CrmCustomSelectItemView view) {
        this.recordActivity = activity;
        this.view = view;
    }

    @Override
    public void onDateTimeChanged(String millis) {
        long time;
        try {
            time = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return;
        }
        if (planActivity != null) {
            planActivity.contractPlan.paidDate = time;
        } else if (recordActivity != null) {
            recordActivity.plan.paidDate = time;
        }
        view.setContent(ScreenTextUtils.formatDate(millis));
    }
}
