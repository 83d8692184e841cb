package com.pelvara.oa;

/**
 * The search box of MyTaskFragmentActivity: searches tasks (search type 1).
 */
class TaskSearchTouchListener2 extends ModuleSearchTouch {

    TaskSearchTouchListener2(MyTaskFragmentActivity activity) {
        super(activity, 1);
    }
}
