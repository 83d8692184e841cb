package com.pelvara.oa;

/**
 * The title menu of MyComplementTaskFragmentActivity: the screen has the one list of all
 * finished tasks, so only the title changes.
 */
class TaskTabListener extends TabMenuSwitch {

    TaskTabListener(MyComplementTaskFragmentActivity activity) {
        super(activity.tabSwitcher);
    }

    @Override
    void show(int id) {
    }
}
