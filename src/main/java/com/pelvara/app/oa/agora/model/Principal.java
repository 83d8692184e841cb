package com.pelvara.app.oa.agora.model;

import java.io.Serializable;

/**
 * One participant record of a conference, and the channel record itself (channel, broadcastInfo).
 * Times are epoch milliseconds; status 1 invited, 2 refused, 3 in the call, 5 removed, 6 left,
 * 7 ended, 8 not answered, 9 no longer possible.
 */
public class Principal implements Serializable {
    public String channelId;
    public long principalId;
    public int status;
    public int type;
    public long start;
    public long over;
    public long createdById;
    public long createdAt;
}
