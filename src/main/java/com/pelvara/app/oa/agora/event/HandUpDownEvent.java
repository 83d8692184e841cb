package com.pelvara.app.oa.agora.event;

/**
 * An audience member raised (0) or lowered a hand, without (1) or with (2) the host agreeing.
 */
public class HandUpDownEvent {
    public long userId;
    public int action;

    public HandUpDownEvent(long userId, int action) {
        this.userId = userId;
        this.action = action;
    }
}
