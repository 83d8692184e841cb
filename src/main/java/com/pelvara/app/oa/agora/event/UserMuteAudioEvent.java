package com.pelvara.app.oa.agora.event;

/**
 * A user's microphone was muted or unmuted.
 */
public class UserMuteAudioEvent {
    public long userId;

    public UserMuteAudioEvent(long userId) {
        this.userId = userId;
    }
}
