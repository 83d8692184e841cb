package com.obravex.mediasdk.render;

import org.webrtc.EglBase;

/**
 * The rendering context shared by the video views of one meeting.
 */
public class AMRTCEglBase {
    private EglBase mEglBase;

    public AMRTCEglBase() {
        mEglBase = EglBase.create();
    }

    public EglBase getWebrtcEglBase() {
        return mEglBase;
    }

    public void release() {
        if (mEglBase != null) {
            mEglBase.release();
            mEglBase = null;
        }
    }
}
