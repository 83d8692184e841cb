/*
 * Builds confirmation dialogs for ending a call, and may open the rating screen after a confirmed
 * action. Each dialog shows OK and Cancel. Only OK acts, through the session view model, while
 * Cancel just dismisses.
 */
package com.alibaba.alimeeting.uisdk

import android.support.v4.app.FragmentActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.alimeeting.uisdk.model.Participant

fun showHangupOthersDialog(
    participant: Participant,
    viewModel: MeetingSessionViewModel,
    activity: FragmentActivity,
) {
    MaterialDialog.Builder(activity)
        .content(activity.getString(R.string.meeting_hangup_others_content, participant.getDisplayNameOrDefault(activity)))
        .positiveText(R.string.meeting_common_ok)
        .negativeText(R.string.meeting_common_cancel)
        .onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                // Confirming on a publisher participant leaves the meeting and offers rating. For
                // anyone else it only calls clearActionCallback with that participant.
                if (participant.isPublisher()) {
                    viewModel.leaveMeeting()
                    showRateDialog(viewModel, activity)
                } else {
                    viewModel.clearActionCallback(participant)
                }
            }

        })
        .build()
        .show()
}

fun showFinishOrLeaveDialog(
    isFinishing: Boolean,
    viewModel: MeetingSessionViewModel,
    activity: FragmentActivity,
) {
    val builder = MaterialDialog.Builder(activity)

    // The flag picks both the title and the content text, and the same flag later picks
    // finishMeeting over leaveMeeting in the OK handler.
    if (isFinishing) {
        builder.content(activity.getString(R.string.meeting_finish_confirm_content))
            .title(activity.getString(R.string.meeting_finish_confirm_title))
    } else {
        builder.content(activity.getString(R.string.meeting_leave_confirm_content))
            .title(activity.getString(R.string.meeting_leave_confirm_title))
    }

    builder.positiveText(R.string.meeting_common_ok)
        .negativeText(R.string.meeting_common_cancel)
        .onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                if (isFinishing) {
                    viewModel.finishMeeting()
                } else {
                    viewModel.leaveMeeting()
                }
                // Runs after either finish or leave, so both paths offer rating.
                showRateDialog(viewModel, activity)
            }
        })
        .build()
        .show()
}

/**
 * Opens RatingActivity only when the join config has a meeting detail config with a non-null rate
 * link, and does nothing otherwise.
 */
fun showRateDialog(viewModel: MeetingSessionViewModel, activity: FragmentActivity) {
    val meetingDetailConfig = viewModel.joinMeetingConfig.meetingDetailConfig
    if (meetingDetailConfig != null) {
        meetingDetailConfig.rateLink
            ?.also {
                RatingActivity.start(activity, it)
            }
    }
}
