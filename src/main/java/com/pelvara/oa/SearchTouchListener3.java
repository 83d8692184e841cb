package com.pelvara.oa;

/**
 * The search box of MyApprovalFragmentActivity: searches approvals (search type 7).
 */
class SearchTouchListener3 extends ModuleSearchTouch {

    SearchTouchListener3(MyApprovalFragmentActivity activity) {
        super(activity, 7);
    }
}
