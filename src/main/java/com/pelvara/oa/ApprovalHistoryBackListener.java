package com.pelvara.oa;

/**
 * The back button of ApprovalHistoryActivity closes it.
 */
class ApprovalHistoryBackListener extends FinishClickListener {

    ApprovalHistoryBackListener(ApprovalHistoryActivity activity) {
        super(activity);
    }
}
