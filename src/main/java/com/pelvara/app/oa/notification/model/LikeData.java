package com.pelvara.app.oa.notification.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;

/**
 * One received like of "notifications/subject/like": who liked (sourceIdInfo) which object.
 */
public class LikeData implements Serializable {
    public String id;
    public String createdAt;
    public String title;
    public String content;
    public String objectId;
    public String objectType;
    public UserMeta sourceIdInfo;
}
