package com.pelvara.oa;

/**
 * The title menu of MyApprovalFragmentActivity: all, created by me, for me to handle.
 */
class ApprovalTabListener extends TabMenuSwitch {
    private final MyApprovalFragmentActivity activity;

    ApprovalTabListener(MyApprovalFragmentActivity activity) {
        super(activity.tabSwitcher);
        this.activity = activity;
    }

    @Override
    void show(int id) {
        activity.switchFragment(id);
    }
}
