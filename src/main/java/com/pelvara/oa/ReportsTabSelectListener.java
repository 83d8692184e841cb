package com.pelvara.oa;

/**
 * The title menu of MyReportsFragmentActivity: all, written by me, received, copied to me.
 */
class ReportsTabSelectListener extends TabMenuSwitch {
    private final MyReportsFragmentActivity activity;

    ReportsTabSelectListener(MyReportsFragmentActivity activity) {
        super(activity.titleView);
        this.activity = activity;
    }

    @Override
    void show(int id) {
        activity.showFragment(id);
    }
}
