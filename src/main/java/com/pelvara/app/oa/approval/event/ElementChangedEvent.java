/*
 * Tags an element change as either a data change or a height change. A plain new instance keeps
 * type 0, which equals DATA_CHANGED, so only HEIGHT_CHANGED needs its builder.
 */
package com.pelvara.app.oa.approval.event;

/**
 * Element 改变事件
 */

public class ElementChangedEvent {
    private int type;
    public static final int DATA_CHANGED = 0;
    public static final int HEIGHT_CHANGED = 1;

    public static ElementChangedEvent buildDataChangedEvent() {
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = DATA_CHANGED;
        return event;
    }

    public static ElementChangedEvent buildHeightChangedEvent() {
        ElementChangedEvent event = new ElementChangedEvent();
        event.type = HEIGHT_CHANGED;
        return event;
    }

    public int getType() {
        return type;
    }
}
