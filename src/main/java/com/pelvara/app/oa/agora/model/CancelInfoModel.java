/*
 * Carries a cancel notice for one participant of a channel, with a type saying whether they
 * refused or hung up.
 */
package com.pelvara.app.oa.agora.model;

public class CancelInfoModel {

    /**
     * Values 2 and 4 match CallingRecordModel's refuse and hang-up type codes.
     */
    public static final int TYPE_REFUSE_CHANNEL = 2; // 拒绝加入频道
    public static final int TYPE_HANG_OUT = 4; // 挂断

    public String channelId;
    public long principalId;
    public int type;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(long principalId) {
        this.principalId = principalId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
