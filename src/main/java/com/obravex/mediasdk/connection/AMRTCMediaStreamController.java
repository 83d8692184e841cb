package com.obravex.mediasdk.connection;

/**
 * Decides, per remote stream id, whether its video is received.
 */
public interface AMRTCMediaStreamController {
    boolean shouldDisableVideo(String uuid);
}
