/*
 * Handles the monthly follow-up statistics answer for CrmRecordStatisticsPieActivity. The four
 * curve lists owned by the activity are emptied and refilled in place. The pie and the percent
 * texts are then rebuilt from those lists. Finally an OnRecordCurveChangedEvent carries copies of
 * the lists, with the year, month and selected contacts, to subscribers.
 */
package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnRecordCurveChangedEvent;
import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.net.CrmNet.CommentMonthStatisticsApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to the monthly follow-up statistics for CrmRecordStatisticsPieActivity: the four curves
 * replace the shown ones, the pie and the shares are redrawn, and the curve screen is told
 * (OnRecordCurveChangedEvent); a failure tells the server's message.
 */
class StatisticsResponseCallback implements BasicResponse.APIFinishCallback {
    private final CrmRecordStatisticsPieActivity activity;

    StatisticsResponseCallback(CrmRecordStatisticsPieActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // The loading dialog closes first, even when the screen is finishing or the request
        // failed.
        activity.dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        // A response of any other type also counts as a failure, so the cast below cannot throw.
        if (!ApiResults.ok(response) || !(response instanceof CommentMonthStatisticsApi.CommentMonthStatisticsResponse)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        CommentMonthStatisticsApi.CommentMonthStatisticsResponse data = (CommentMonthStatisticsApi.CommentMonthStatisticsResponse) response;
        replace(activity.normalItems, data.normalCurve);
        replace(activity.outdoorItems, data.outdoorCurve);
        replace(activity.reportItems, data.reportCurve);
        replace(activity.taskItems, data.taskCurve);
        activity.setupPieData();
        activity.updatePercentTexts();
        // The event gets fresh ArrayList copies, so a later replace on the activity's lists does
        // not change what subscribers already received.
        EventBus.getDefault().post(new OnRecordCurveChangedEvent(activity.year, activity.month,
                new ArrayList<StatisticsItem>(activity.normalItems), new ArrayList<StatisticsItem>(activity.outdoorItems),
                new ArrayList<StatisticsItem>(activity.reportItems), new ArrayList<StatisticsItem>(activity.taskItems),
                activity.selectedContacts));
    }

    /**
     * A null curve leaves the target empty rather than keeping the previous items.
     */
    private static void replace(List<StatisticsItem> target, List<StatisticsItem> items) {
        target.clear();
        if (items != null) {
            target.addAll(items);
        }
    }
}
