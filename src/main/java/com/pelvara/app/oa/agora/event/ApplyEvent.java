package com.pelvara.app.oa.agora.event;

/**
 * A request to speak in a video conference changed. action: 0 applied, 1 handled, 2 the host
 * dispatched the user, 3 refused, 4 added through an application.
 */
public class ApplyEvent {
    public long userId;
    public int action;

    public ApplyEvent(long userId, int action) {
        this.userId = userId;
        this.action = action;
    }
}
