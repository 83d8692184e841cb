package com.pelvara.oa;

/**
 * The search box of MyReportsFragmentActivity: searches reports (search type 2).
 */
class ReportsSearchTouchListener extends ModuleSearchTouch {

    ReportsSearchTouchListener(MyReportsFragmentActivity activity) {
        super(activity, 2);
    }
}
