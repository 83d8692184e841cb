package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * An audio conference as "agora/channel/{id}" returns it: the channel and its participants.
 */
public class AudioChannelInfo implements Serializable {
    public Principal channel;
    public List<Principal> principals;
}
