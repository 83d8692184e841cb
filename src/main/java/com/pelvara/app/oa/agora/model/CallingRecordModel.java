/*
 * Maps one entry of the call-record list: result type, channel, creation time, direction,
 * participants, validity, talk seconds and an optional channel detail. The list fragment reads the
 * public fields directly. The getters and setters cover these fields except createdById and
 * detail.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CallingRecordModel implements Serializable {

    /**
     * Codes 1 to 8 are the values the type field takes; missed and refuse apply before a call
     * starts, the rest during or after it.
     */
    public static final int TYPE_CALLING_MISSED = 1;// 1:未接
    public static final int TYPE_CALLING_REFUSE = 2;// 2:拒绝
    public static final int TYPE_CALLING_CALLING = 3;// 3:呼叫
    public static final int TYPE_CALLING_HANG_UP = 4;// 4:挂断
    public static final int TYPE_CALLING_FORCE_HANG_UP = 5; // 5:断开
    public static final int TYPE_CALLING_OFF_LINE = 6;//6：离线失败
    public static final int TYPE_CALLING_KICK_OUT = 7; // 踢出
    public static final int TYPE_CALLING_TIME_OUT = 8; // 超时
    public int type;
    public String channelId;
    public String createdAt;
    public int incoming;// 是否是呼入 1:呼入 0:呼出（是否是发起端）
    public String createdById;
    /**
     * Starts as an empty list, but setPrincipals can replace it with null.
     */
    public ArrayList<String> principals = new ArrayList<>();
    public int status;// 状态(1:有效 0：无效)
    /**
     * Whole seconds, handed to the record screen as is.
     */
    public int talkSeconds;// 通话时长
    /**
     * Stays null unless set.
     */
    public ChannelMessageModel detail;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }


    public int getIncoming() {
        return incoming;
    }

    public void setIncoming(int incoming) {
        this.incoming = incoming;
    }

    public ArrayList<String> getPrincipals() {
        return principals;
    }

    public void setPrincipals(ArrayList<String> principals) {
        this.principals = principals;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTalkSeconds() {
        return talkSeconds;
    }

    public void setTalkSeconds(int talkSeconds) {
        this.talkSeconds = talkSeconds;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
