package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: the first video frame of a participant was decoded.
 */
public class RemoteVideoDecodedEvent {
    private final String uid;
    public final int status;
    public final int width;

    public RemoteVideoDecodedEvent(String uid, int status, int width) {
        this.uid = uid;
        this.status = status;
        this.width = width;
    }

    public String getUid() {
        return uid;
    }
}
