package com.pelvara.app.oa.agora.event;

/**
 * Whether the company may use conference calls, after the profile was reloaded.
 */
public class PermittedEvent {
    public boolean permitted;

    public PermittedEvent(boolean permitted) {
        this.permitted = permitted;
    }
}
