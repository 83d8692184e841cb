package com.pelvara.app.oa.calendar.model;

import java.io.Serializable;

/**
 * 为日程预定的会议室: 会议室 id, 名称, 预定的起止时间
 */
public class ScheduleChamber implements Serializable {
    public String chamberId;
    public String loc;
    public long startAt;
    public long endAt;
}
