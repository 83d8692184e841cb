package com.pelvara.app.oa.outdoor.other.event;

import com.pelvara.app.oa.outdoor.model.OutdoorConfig;

/**
 * 取到了新的外勤配置
 */
public class ODConfigEvent {
    public OutdoorConfig config;

    public ODConfigEvent(OutdoorConfig config) {
        this.config = config;
    }
}
