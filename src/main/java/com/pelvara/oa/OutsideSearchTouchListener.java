package com.pelvara.oa;

/**
 * The search box of MyOutsideFragmentActivity: searches field visits (search type 1).
 */
class OutsideSearchTouchListener extends ModuleSearchTouch {

    OutsideSearchTouchListener(MyOutsideFragmentActivity activity) {
        super(activity, 1);
    }
}
