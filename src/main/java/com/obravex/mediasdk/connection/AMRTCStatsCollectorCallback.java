package com.obravex.mediasdk.connection;

/**
 * Receives one sample of sorted stats.
 */
interface AMRTCStatsCollectorCallback {
    void onStatsDelivered(AMRTCStats stats);
}
