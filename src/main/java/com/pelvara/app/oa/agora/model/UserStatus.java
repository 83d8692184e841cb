package com.pelvara.app.oa.agora.model;

/**
 * A user's conference status ("agora/status"): 0 free, otherwise busy (3 in a call) on the named
 * device and channel.
 */
public class UserStatus {
    public long userId;
    public int status;
    public String device;
    public String channelId;
}
