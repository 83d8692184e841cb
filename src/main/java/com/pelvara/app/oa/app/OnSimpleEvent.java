/*
 * An event holding one of the type constants below and an optional count. The count stays 0 when
 * the one-argument constructor is used.
 */
package com.pelvara.app.oa.app;

public class OnSimpleEvent {
    public int nEventType;

    public static final int EVENT_PULLMSG_FINISH = 1;
    public static final int EVENT_NOTIFY_ANNOUNCE = 2;
    public static final int EVENT_NOTIFY_UNREAD_CHANGED = 3;
    public static final int EVENT_NOTIFY_NEW_UNREAD_CHANGED = 4;
    public int count = 0;

    public OnSimpleEvent(int nEventType) {
        this.nEventType = nEventType;
    }

    public OnSimpleEvent(int nEventType, int count) {
        this.nEventType = nEventType;
        this.count = count;
    }
}
