package com.pelvara.oa;

/**
 * The search box of MyTaskFragmentActivity: searches tasks (search type 1).
 */
class MyTaskSearchTouchListener extends ModuleSearchTouch {

    MyTaskSearchTouchListener(MyTaskFragmentActivity activity) {
        super(activity, 1);
    }
}
