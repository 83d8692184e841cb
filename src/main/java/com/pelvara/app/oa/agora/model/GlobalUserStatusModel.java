/*
 * Reports a user's current call state with its channel and device id; toString prints all three
 * fields, quoting the two strings.
 */
package com.pelvara.app.oa.agora.model;

public class GlobalUserStatusModel {
    /**
     * Codes run from 0, idle, through pushing and ringing to 3, in a call, and are compared as
     * whole values.
     */
    public static final int STATUS_ACCEPTABLE = 0; // 在线，空闲
    public static final int STATUS_PUSHING = 1; // 推流中
    public static final int STATUS_RINGING = 2; // 铃声
    public static final int STATUS_CALLING = 3; // 通话中

    public String channelId; // channel id
    public int status; // 用户状态
    public String device; // 设备id

    @Override
    public String toString() {
        return "GlobalUserStatusModel{" +
                "channelId='" + channelId + '\'' +
                ", status=" + status +
                ", device='" + device + '\'' +
                '}';
    }
}
