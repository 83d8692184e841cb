package com.pelvara.oa.views;

import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The remove button of an approver row takes the approver out and renumbers the rest.
 */
public class ApproverRemoveListener implements View.OnClickListener {

    private final AddApprovalFlowView view;
    private final View row;
    private final User user;

    public ApproverRemoveListener(AddApprovalFlowView view, View row, User user) {
        this.view = view;
        this.row = row;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        view.mContainer.removeView(row);
        view.mApproverViews.remove(row);
        view.mApprovers.remove(user);
        view.resetTitle();
    }
}
