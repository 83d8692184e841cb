// Stand-in for the iFlytek speech SDK (speech input, not served by any registry): the
// voice-activity detector; the stand-in detects nothing, so it keeps no stream state to reset.
package com.iflytek.inputmethod.asr.vad;

public class VadEngine {
    private static VadEngine sInstance;

    public static synchronized VadEngine getInstance() {
        if (sInstance == null) {
            sInstance = new VadEngine();
        }
        return sInstance;
    }

    public void reset() {
    }
}
