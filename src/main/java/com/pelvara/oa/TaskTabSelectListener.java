package com.pelvara.oa;

/**
 * The title menu of MyTaskFragmentActivity: open tasks (8) or finished ones (9).
 */
class TaskTabSelectListener extends TabMenuSwitch {
    private final MyTaskFragmentActivity activity;

    TaskTabSelectListener(MyTaskFragmentActivity activity) {
        super(activity.titleView);
        this.activity = activity;
    }

    @Override
    void show(int id) {
        activity.showTaskList(id);
    }
}
