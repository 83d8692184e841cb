package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.List;

/**
 * A video conference as "agora/broadcast/{id}" returns it: the broadcast, its creator, guests and
 * audience, and, in the record list, the current user's own entry.
 */
public class VideoChannelInfo implements Serializable {
    public Principal broadcastInfo;
    public Principal creator;
    public Principal currentUser;
    public List<Principal> guest;
    public List<Principal> audience;
}
