package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: the call cannot go on for the full-screen view; the codes are those of
 * ParticipantsLeftEvent (4-6 the call ended, 16-20 the shown user left).
 */
public class ChannelErrorEvent {
    private final int code;

    public ChannelErrorEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
