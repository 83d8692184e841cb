package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body and push content of the video conference ("agora/broadcast/...") calls.
 */
public class VideoDataInfo implements Serializable {
    public String channelId;
    public long principalId;
    public long channelCreator;
    public List<Long> targetIds;
    public List<Long> guestIds;
    public List<Long> audienceIds;
    public Long talkTime;
    public Long afterLast;
    /** Users with a raised hand (the "agora/broadcast/hand_up/list" answer). */
    public List<Long> handUpList;
}
