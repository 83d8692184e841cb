package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.event.EventBus;

/**
 * What follows a successful approval or reimbursement submit: the approval lists reload, the
 * form's screens close (CloseEvent) and the submitting screen returns RESULT_OK.
 */
final class FormSubmitted {
    private FormSubmitted() {
    }

    static void done(Activity activity) {
        EventBus.getDefault().post(new ReimburseFinishedEvent());
        EventBus.getDefault().post(new CloseEvent());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
