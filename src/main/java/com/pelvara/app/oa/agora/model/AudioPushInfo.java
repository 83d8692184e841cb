package com.pelvara.app.oa.agora.model;

import java.io.Serializable;

/**
 * Push content about one participant of an audio conference.
 */
public class AudioPushInfo implements Serializable {
    public String sessionId;
    public long principalId;
}
