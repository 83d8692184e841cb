package com.obravex.mediasdk.util;

/**
 * Opus settings written into the fmtp line of a session description by ALSdpUtils.
 */
public class OpusParam {
    public int maxAverageBitrate;
    public int maxPlaybackRate;
    public int minPtime;
    public boolean stereo;
    public boolean useDtx;
    public boolean useInbandFec;
    public boolean nack;
    /**
     * Version of the application-level audio FEC both ends agree on; 0 leaves it out.
     */
    public int aaFec;
}
