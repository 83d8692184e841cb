package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.model.Element;

/**
 * A fixed form tapped on ApprovalListActivity: "请假单" opens the leave form (the loaded approval
 * type "vacate"), "报销单" opens a new reimbursement.
 */
class AdapterItemListener implements ApprovalOptionsAdapter.ItemListener {
    private final ApprovalListActivity activity;

    AdapterItemListener(ApprovalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int position) {
        if (position == 1) {
            activity.startActivity(new Intent(activity, ReimburseCreateActivity.class));
            return;
        }
        if (activity.optionsModel != null && activity.optionsModel.children != null) {
            for (Element element : activity.optionsModel.children) {
                if ("vacate".equals(element.type)) {
                    FlowListClickListener.openForm(activity, element);
                    return;
                }
            }
        }
        ApiResults.toast(activity, "暂无请假单");
    }
}
