package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event;

import java.util.Date;

/**
 * 全员轨迹页选择了另一天
 */
public class DateChangeEvent {
    private Date date;

    public DateChangeEvent(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
