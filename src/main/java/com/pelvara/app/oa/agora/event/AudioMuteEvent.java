package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: a participant's microphone was muted or unmuted.
 */
public class AudioMuteEvent {
    public final String userId;
    public final boolean muted;

    public AudioMuteEvent(String userId, boolean muted) {
        this.userId = userId;
        this.muted = muted;
    }
}
