/*
 * Sends the owner of the shown item a reminder that the item is still under review. A target list
 * holding only the owner and a text built from the category name and the title go into a
 * SendMesToRemindCommitApi. Its answer toasts either "已提醒" or the server's message.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.net.SendMesToRemindCommitApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;

/**
 * "提醒" on a BaseDetailActivity item under review: sends the owner a reminder about the item
 * (POST assistant/remind/batch).
 */
class RemindClickListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    RemindClickListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing is sent until the item has been loaded.
        if (activity.reimburse == null) {
            return;
        }
        ArrayList<String> targets = new ArrayList<String>();
        targets.add(activity.reimburse.getOwner());
        // For category name 报销 and title A, the text reads 报销“A”正在审批中.
        String text = activity.getCategoryName() + "“" + activity.reimburse.getTitle() + "”正在审批中";
        SendMesToRemindCommitApi api = new SendMesToRemindCommitApi(targets, text);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (ApiResults.ok(response)) {
                    ApiResults.toast(activity, "已提醒");
                } else {
                    ApiResults.toastFailure(activity, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
