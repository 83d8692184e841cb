package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: a participant joined the channel (status 32 = joined).
 */
public class UserJoinEvent {
    public final String userId;
    public final int status;
    public final long timestamp;

    public UserJoinEvent(String userId, int status, long timestamp) {
        this.userId = userId;
        this.status = status;
        this.timestamp = timestamp;
    }
}
