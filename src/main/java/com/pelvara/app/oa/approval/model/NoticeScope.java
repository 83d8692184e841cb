/*
 * Records one notified person for an approval step. isRead treats result 1 as read and every other
 * value as unread, and getOwnerInfo returns a new empty UserMeta when none is set.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;

public class NoticeScope implements Serializable {

    @Expose public int result;
    @Expose public Long owner;
    @Expose public UserMeta ownerInfo;
    @Expose public String endTime;

    public String getEndTime() {
        return endTime;
    }

    public UserMeta getOwnerInfo() {
        return null == ownerInfo ? new UserMeta() : ownerInfo;
    }

    public boolean isRead() {
        return this.result == 1;
    }
}
