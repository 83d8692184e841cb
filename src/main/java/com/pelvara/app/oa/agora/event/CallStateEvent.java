package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: a request about the running call. state 1 = hang up (e.g. a phone call
 * came in); action 1 = close the full-screen view.
 */
public class CallStateEvent {
    public final int state;
    public final int action;

    public CallStateEvent(int state, int action) {
        this.state = state;
        this.action = action;
    }
}
