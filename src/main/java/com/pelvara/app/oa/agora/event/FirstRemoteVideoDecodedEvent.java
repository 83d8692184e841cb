package com.pelvara.app.oa.agora.event;

/**
 * The first video frame of a remote user can be shown.
 */
public class FirstRemoteVideoDecodedEvent {
    public long userId;

    public FirstRemoteVideoDecodedEvent(long userId) {
        this.userId = userId;
    }
}
