package com.pelvara.app.oa.agora.event;

/**
 * A user's camera was turned off or on.
 */
public class UserMuteVideoEvent {
    public long userId;

    public UserMuteVideoEvent(long userId) {
        this.userId = userId;
    }
}
