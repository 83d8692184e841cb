/*
 * Serializable shift entry with its start and stop times kept as strings and an integer day offset
 * for each.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 一个可补卡的班次: 上下班时间(毫秒, 文字形式)和所在的日偏移
 */
public class ODOffsetChildModel implements Serializable {
    public String interval_type;
    public String start;
    public String stop;
    public int start_offset;
    public int stop_offset;
}
