package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: a participant's camera was turned off (muted) or on.
 */
public class VideoMuteEvent {
    public final String userId;
    public final boolean muted;

    public VideoMuteEvent(String userId, boolean muted) {
        this.userId = userId;
        this.muted = muted;
    }
}
