package com.pelvara.oa;

/**
 * The back button of ApprovalHistoryActivity closes it.
 */
class BackClickListener6 extends FinishClickListener {

    BackClickListener6(ApprovalHistoryActivity activity) {
        super(activity);
    }
}
