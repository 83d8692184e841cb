package com.pelvara.app.oa.agora.event;

/**
 * Older conference stack: the call service is ending; reason 2 = I was removed from the call.
 */
public class ServiceLeaveEvent {
    public final int reason;

    public ServiceLeaveEvent(int reason) {
        this.reason = reason;
    }
}
