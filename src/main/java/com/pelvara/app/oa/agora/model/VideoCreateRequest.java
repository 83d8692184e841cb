package com.pelvara.app.oa.agora.model;

import java.util.List;

/**
 * Body of "agora/broadcast/create" and "agora/broadcast/invite".
 */
public class VideoCreateRequest {
    public String channelId;
    public List<Long> guestIds;
    public List<Long> audienceIds;
    public String device;
}
