package com.pelvara.oa;

import android.content.DialogInterface;

import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Cancelling the loading dialog of a screen cancels the requests that screen is waiting for.
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {

    private final BaseActivity activity;

    public ProgressCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.progressShowing = false;
        PelvaraRestClient.cancelRequests(activity, true);
    }
}
