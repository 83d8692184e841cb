package com.pelvara.oa;

/**
 * The title menu of MyOutsideFragmentActivity: all, sent, received, copied field visits.
 */
class OutsideTabSelectListener extends TabMenuSwitch {
    private final MyOutsideFragmentActivity activity;

    OutsideTabSelectListener(MyOutsideFragmentActivity activity) {
        super(activity.titleView);
        this.activity = activity;
    }

    @Override
    void show(int id) {
        activity.showFragment(id);
    }
}
