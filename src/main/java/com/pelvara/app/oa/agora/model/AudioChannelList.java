/*
 * Serializable holder for one entry of a channel list: channel id, principal user ids, status,
 * incoming, type, talk duration in seconds, creator id, creation time and an AudioChannelInfo
 * detail. Fields are public, and the getters and setters only read and write them, with no checks.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Channel list data.
 */
public class AudioChannelList implements Serializable {

    private static final long serialVersionUID = 8775116370667687956L;
    public String channelId;
    /**
     * Starts as an empty list, so getPrincipals returns non-null until setPrincipals replaces it,
     * which may be with null.
     */
    public List<Long> principals = new ArrayList<>();
    public int status;
    public int incoming;
    public int type;
    /**
     * detail and createdById have no accessors and are reached only through the public fields.
     */
    public AudioChannelInfo detail;
    public int talkSeconds = 0;
    public long createdById;
    public long createdAt;

    public String getChannelId() {
        return channelId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getIncoming() {
        return incoming;
    }

    public List<Long> getPrincipals() {
        return principals;
    }

    public int getStatus() {
        return status;
    }

    public int getTalkSeconds() {
        return talkSeconds;
    }

    public int getType() {
        return type;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setIncoming(int incoming) {
        this.incoming = incoming;
    }

    public void setPrincipals(List<Long> principals) {
        this.principals = principals;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTalkSeconds(int talkSeconds) {
        this.talkSeconds = talkSeconds;
    }

    public void setType(int type) {
        this.type = type;
    }
}
