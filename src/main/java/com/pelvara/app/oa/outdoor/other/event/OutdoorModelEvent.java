package com.pelvara.app.oa.outdoor.other.event;

/**
 * 外勤进行中的常驻通知显示(active)或隐藏
 */
public class OutdoorModelEvent {
    private boolean active;

    public OutdoorModelEvent(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
