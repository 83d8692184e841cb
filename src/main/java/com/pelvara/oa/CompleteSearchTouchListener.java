package com.pelvara.oa;

/**
 * The search box of MyCompleteApprovalFragmentActivity: searches approvals (search type 7).
 */
class CompleteSearchTouchListener extends ModuleSearchTouch {

    CompleteSearchTouchListener(MyCompleteApprovalFragmentActivity activity) {
        super(activity, 7);
    }
}
