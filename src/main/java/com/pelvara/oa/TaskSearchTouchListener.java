package com.pelvara.oa;

/**
 * The search box of MyComplementTaskFragmentActivity: searches tasks (search type 1).
 */
class TaskSearchTouchListener extends ModuleSearchTouch {

    TaskSearchTouchListener(MyComplementTaskFragmentActivity activity) {
        super(activity, 1);
    }
}
