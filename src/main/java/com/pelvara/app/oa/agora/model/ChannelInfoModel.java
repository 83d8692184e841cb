/*
 * Describes one channel; the boxed Long fields stay null when absent, unlike the int status and
 * type.
 */
package com.pelvara.app.oa.agora.model;

public class ChannelInfoModel {

    public String channelId;
    public Long createdById;
    public Long createdAt;
    public Long groupId;
    public Long time;
    public int status;
    public int type;
}
