package com.obravex.mediasdk.connection;

/**
 * Receives the stats gathered over one reporting cycle as JSON text.
 */
public interface AMRTCStatsGroupListener {
    void onGetStatsGroup(String mediaStats);
}
