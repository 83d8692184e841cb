/*
 * Treats any message as meaning reportModel is ready: it hides the progress bar and shows the
 * report, so reportModel must be set before sending.
 */
package com.pelvara.oa.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the loaded daily (or weekly) overview on the UI thread.
 */
public class ReportHandler extends Handler {

    private final DayRoportmanagerfragment fragment;

    public ReportHandler(DayRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dropped if the fragment is detached or no model was stored.
        if (fragment.getActivity() == null || fragment.reportModel == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.showReport();
    }
}
