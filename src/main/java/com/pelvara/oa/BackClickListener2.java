package com.pelvara.oa;

/**
 * The back button of ScheduleInvitedDetailActivity closes it.
 */
class BackClickListener2 extends FinishClickListener {

    BackClickListener2(ScheduleInvitedDetailActivity activity) {
        super(activity);
    }
}
