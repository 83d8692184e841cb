/*
 * Fills ScheduleInvitedDetailActivity's three invitee lists from the schedule invite info answer.
 * The lists are emptied, refilled by collectInvitedUsers, counted and handed to their adapters.
 * After that the non-empty groups are shown and their labels are updated.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.ScheduleInviteInfoAPI;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The invitees of a schedule for ScheduleInvitedDetailActivity: sorted into pending, accepted and
 * declined, shown under their counts.
 */
class InviteInfoResponseHandler implements BasicResponse.APIFinishCallback {
    private final ScheduleInvitedDetailActivity activity;

    InviteInfoResponseHandler(ScheduleInvitedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // The progress indicator closes on every outcome, before the failure check.
        activity.dismissProgress();
        // A failed answer, a different response type or a missing detail model all end with a
        // failure toast and leave the lists as they were.
        if (!ApiResults.ok(response) || !(response instanceof ScheduleInviteInfoAPI.ScheduleInviteInfoApiResponse)
                || ((ScheduleInviteInfoAPI.ScheduleInviteInfoApiResponse) response).scheduleInviteDetailModel == null) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        // Cleared so a repeated load replaces the lists instead of appending to them.
        activity.pendingUsers.clear();
        activity.acceptedUsers.clear();
        activity.declinedUsers.clear();
        ScheduleInvitedDetailActivity.collectInvitedUsers(activity,
                ((ScheduleInviteInfoAPI.ScheduleInviteInfoApiResponse) response).scheduleInviteDetailModel);
        // Counts come from the refilled lists and are set before the group labels are updated
        // below.
        activity.pendingCount = activity.pendingUsers.size();
        activity.acceptedCount = activity.acceptedUsers.size();
        activity.declinedCount = activity.declinedUsers.size();
        activity.pendingAdapter.setUserList(activity.pendingUsers);
        activity.acceptedAdapter.setUserList(activity.acceptedUsers);
        activity.declinedAdapter.setUserList(activity.declinedUsers);
        activity.pendingAdapter.notifyDataSetChanged();
        activity.acceptedAdapter.notifyDataSetChanged();
        activity.declinedAdapter.notifyDataSetChanged();
        ScheduleInvitedDetailActivity.showNonEmptyGroups(activity);
        ScheduleInvitedDetailActivity.updateGroupLabels(activity);
    }
}
