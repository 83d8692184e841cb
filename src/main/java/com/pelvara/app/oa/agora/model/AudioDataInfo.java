package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body and push content of the audio conference calls ("agora/create", accept, refuse, mute,
 * kick_out, hangout, status ...). action "0" creates, "1" invites, "7" kicks out.
 */
public class AudioDataInfo implements Serializable {
    public String action;
    public String sessionId;
    public int sessionType;
    public String chatId;
    public String chatType;
    public List<Long> userIds;
    public List<Long> targetIds;
    public long invitedById;
    public String device;
    public Long talkTime;
    public Long afterLast;
}
