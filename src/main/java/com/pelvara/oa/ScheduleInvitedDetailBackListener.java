package com.pelvara.oa;

/**
 * The back button of ScheduleInvitedDetailActivity closes it.
 */
class ScheduleInvitedDetailBackListener extends FinishClickListener {

    ScheduleInvitedDetailBackListener(ScheduleInvitedDetailActivity activity) {
        super(activity);
    }
}
