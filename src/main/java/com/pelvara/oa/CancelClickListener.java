package com.pelvara.oa;

/**
 * A cancel button that closes its screen (SuggestScheduleTimeActivity, ChooseParentOrgActivity,
 * GeneralApprovalActivity).
 */
class CancelClickListener extends FinishClickListener {

    CancelClickListener(android.app.Activity activity) {
        super(activity);
    }
}
