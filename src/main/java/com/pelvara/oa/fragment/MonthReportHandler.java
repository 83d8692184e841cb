/*
 * Treats any message as a signal that fragment.report holds data: it hides the progress bar and
 * builds the list, so report must be set before the message is sent.
 */
package com.pelvara.oa.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows the loaded monthly overview on the UI thread.
 */
public class MonthReportHandler extends Handler {

    private final MonthRoportmanagerfragment fragment;

    public MonthReportHandler(MonthRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skipped when the fragment is detached or no report was stored.
        if (fragment.getActivity() == null || fragment.report == null) {
            return;
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.showReportList();
    }
}
