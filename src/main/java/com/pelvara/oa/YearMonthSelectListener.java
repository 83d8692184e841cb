package com.pelvara.oa;

import com.pelvara.oa.crm.controller.TextTwoLinkageController;

/**
 * A year and month chosen on CrmRecordStatisticsPieActivity ("2016年", "3月"): the date shows it
 * and the statistics of that year are loaded again.
 */
class YearMonthSelectListener implements TextTwoLinkageController.LinkageListener {
    private final CrmRecordStatisticsPieActivity activity;

    YearMonthSelectListener(CrmRecordStatisticsPieActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinkageSelected(String first, String second) {
        try {
            activity.year = Integer.parseInt(first.replace("年", "").trim());
            activity.month = Integer.parseInt(second.replace("月", "").trim());
        } catch (NumberFormatException e) {
            return;
        }
        activity.isDialogShowing();
        activity.ensureCoverLayout();
    }
}
