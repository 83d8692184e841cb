package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: the outcome of a call; type 3 = the call has ended and the record list
 * should reload.
 */
public class CallResultEvent {
    public final int type;

    public CallResultEvent(int type) {
        this.type = type;
    }
}
