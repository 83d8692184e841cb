package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 一个补卡时间点: type 1 上班, 2 下班; time 为毫秒; offset 为日偏移("-1" 昨日, "1" 次日)
 */
public class ODOffsetInfo implements Serializable {
    public String time;
    public int type;
    public String interval_type;
    public int offset;
}
