/*
 * Connects the screen's tab switcher, through TabMenuSwitch, to switching content on
 * MyCompleteApprovalFragmentActivity.
 */
package com.pelvara.oa;

/**
 * The title menu of MyCompleteApprovalFragmentActivity (finished approvals).
 */
class ApprovalCompleteTabListener extends TabMenuSwitch {
    private final MyCompleteApprovalFragmentActivity activity;

    ApprovalCompleteTabListener(MyCompleteApprovalFragmentActivity activity) {
        super(activity.tabSwitcher);
        this.activity = activity;
    }

    @Override
    void show(int id) {
        // The chosen menu id is passed to the activity unchanged.
        activity.switchFragment(id);
    }
}
