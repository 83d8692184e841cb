/*
 * Hooks a dialog's cancel event to the network layer by passing the owning CrmContactActivity to
 * PelvaraRestClient.cancelRequests.
 */
package com.pelvara.oa;

import android.content.DialogInterface;

import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Cancelling the photo upload dialog of CrmContactActivity stops the upload.
 */
class UploadCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Held only to say whose requests are cancelled; nothing else on the activity is touched.
     */
    private final CrmContactActivity activity;

    UploadCancelListener(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PelvaraRestClient.cancelRequests(activity, true);
    }
}
