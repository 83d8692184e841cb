package com.pelvara.oa.dialog;

/**
 * Voice playback in the chat changed output: earpiece true for the earpiece (phone held to the
 * ear), false for the loudspeaker.
 */
public interface VoiceChangeListener {
    void onVoiceChange(boolean earpiece);
}
