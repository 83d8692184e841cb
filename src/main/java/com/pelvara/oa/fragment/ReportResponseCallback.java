/*
 * Serves either a day (or week) fragment or a month fragment, chosen by which constructor ran; the
 * other field stays null. On success it stores the model in that fragment and sends an empty
 * message to its handler, which then shows it. Otherwise it hides that fragment's progress bar and
 * toasts the server's message or a default.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.net.ReportManagerApi$ReportManagerResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Takes the report overview the server sent into the day (or week) or month fragment and lets
 * its handler show it.
 */
public class ReportResponseCallback implements BasicResponse.APIFinishCallback {

    /**
     * Exactly one of day and month is non-null.
     */
    private DayRoportmanagerfragment day;
    private MonthRoportmanagerfragment month;

    public ReportResponseCallback(DayRoportmanagerfragment fragment) {
        this.day = fragment;
    }

    public ReportResponseCallback(MonthRoportmanagerfragment fragment) {
        this.month = fragment;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Picks whichever fragment was given, for the shared detach check and as the toast's
        // context.
        android.support.v4.app.Fragment fragment = day != null ? day : month;
        if (fragment.getActivity() == null) {
            return;
        }
        // Success needs status 0 and a non-null model in the response.
        if (response != null && response.status == 0
                && ((ReportManagerApi$ReportManagerResponse) response).reportMangerModel != null) {
            if (day != null) {
                day.reportModel = ((ReportManagerApi$ReportManagerResponse) response).reportMangerModel;
                // The model is stored before the message is sent, because the handler returns
                // early while it is still null.
                day.handler.sendEmptyMessage(0);
            } else {
                month.report = ((ReportManagerApi$ReportManagerResponse) response).reportMangerModel;
                month.handler.sendEmptyMessage(0);
            }
        } else {
            (day != null ? day.progressBar : month.progressBar).setVisibility(View.GONE);
            // Falls back to the default text when there is no response or it carries no message.
            Toast.makeText(fragment.getActivity(), response != null && response.msg != null ? response.msg : "加载失败",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
