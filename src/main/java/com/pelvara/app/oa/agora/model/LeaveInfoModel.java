/*
 * Groups a session id with two durations, both in milliseconds.
 */
package com.pelvara.app.oa.agora.model;

public class LeaveInfoModel {

    public String sessionId;// 会话id
    public long talkTime;// 当前会话通话时长，单位：毫秒
    public long afterLast;// 距离离开频道事件的毫秒数
}
