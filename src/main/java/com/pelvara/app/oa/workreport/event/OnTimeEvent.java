/*
 * Signals that a day's work time changed, carrying only which kind of time changed as an int.
 */
package com.pelvara.app.oa.workreport.event;

/**
 * 某天的工时被修改; type 1 为正常工时, 2 为加班工时
 */
public class OnTimeEvent {
    private int type;

    public OnTimeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
