package com.pelvara.oa;

/**
 * The search box of MyApprovalFragmentActivity: searches approvals (search type 7).
 */
class ApprovalSearchTouchListener extends ModuleSearchTouch {

    ApprovalSearchTouchListener(MyApprovalFragmentActivity activity) {
        super(activity, 7);
    }
}
