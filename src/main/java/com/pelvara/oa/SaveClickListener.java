/*
 * One click handler shared by three screens: each constructor sets just one of the three activity
 * fields, and onClick acts on the first of them that is non-null. The feedback path checks the
 * text, shows a loader, sends the feedback request and, on success, returns the text to the caller
 * and closes the screen.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.net.FeedBackApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * The save button of three screens.
 * ChooseParentOrgActivity (picking several departments): the ticked ones go back as
 * "selectedOrgs" (result 2).
 * AddApprovalFlowActivity: the approval flow is saved.
 * YXEditTextActivity (feedback): the text is sent as feedback, then the screen closes.
 */
class SaveClickListener implements View.OnClickListener {
    private ChooseParentOrgActivity orgActivity;
    private AddApprovalFlowActivity flowActivity;
    private YXEditTextActivity editActivity;

    SaveClickListener(ChooseParentOrgActivity activity) {
        this.orgActivity = activity;
    }

    SaveClickListener(AddApprovalFlowActivity activity) {
        this.flowActivity = activity;
    }

    /**
     * The byte argument is not read.
     */
    SaveClickListener(YXEditTextActivity activity, byte unused) {
        this.editActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (orgActivity != null) {
            // Outside checkable mode no result data is set, yet the screen still closes.
            if (orgActivity.checkable) {
                Intent data = new Intent();
                data.putExtra("selectedOrgs", orgActivity.selectedOrgs);
                orgActivity.setResult(2, data);
            }
            orgActivity.finish();
        } else if (flowActivity != null) {
            AddApprovalFlowActivity.saveApprovalFlow(flowActivity);
        } else if (editActivity != null) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        final String text = editActivity.editText.getText().toString().trim();
        // Whitespace-only input trims to length zero and is refused before any request is made.
        if (text.length() == 0) {
            ApiResults.toast(editActivity, "请输入内容");
            return;
        }
        editActivity.showDefaultLoading();
        FeedBackApi api = new FeedBackApi(text, "android");
        new PelvaraHttpResponseHandler(editActivity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                // The loader is dismissed first, whichever way the request ended.
                editActivity.dismissProgress();
                if (ApiResults.ok(response)) {
                    ApiResults.toast(editActivity, "感谢您的反馈");
                    Intent data = new Intent();
                    data.putExtra("text", text);
                    // The caller receives the trimmed text, not the raw input.
                    editActivity.setResult(android.app.Activity.RESULT_OK, data);
                    editActivity.finish();
                } else {
                    ApiResults.toastFailure(editActivity, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
