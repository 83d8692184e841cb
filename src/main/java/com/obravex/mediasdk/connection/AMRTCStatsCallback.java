package com.obravex.mediasdk.connection;

import org.webrtc.StatsReport;

/**
 * Result of one stats query; the reports are null when isCompleted is false.
 */
public interface AMRTCStatsCallback {
    void onCompleted(boolean isCompleted, StatsReport[] statsReports);
}
