/*
 * Holds one chat notification from the server: identifiers, object type and sub type, creator and
 * creator info, the latest subject message, and title and flag strings, plus a helper for the
 * latest sender's avatar.
 */
package com.pelvara.app.oa.notification.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 在线聊天通知消息
 */
@JsonSerializable
public class NotificationData implements Serializable {
    //业务类型
    public static final String likeObjectType = "302";

    public String id;
    public String objectId;
    public String objectType;
    public String subType;
    public String createdById;
    public UserMeta createdByIdInfo;

    public LastSubject lastSubjectMessage;

    public String title;
    public String atFlag;
    public String atGroupFlag;
    public String meFlag;
    public String unread;

    /**
     * Latest message of the subject: its sender info, its creation time as a long, and its
     * operation text.
     */
    @JsonSerializable
    public static class LastSubject implements Serializable {
        public UserMeta createdByIdInfo;
        public long createdAt;
        public String operation;
    }

    /**
     * Returns "" rather than null when the message, its sender info or the avatar is missing.
     */
    public String getLastSubjectAvatar() {
        if (lastSubjectMessage != null) {
            if (lastSubjectMessage.createdByIdInfo != null) {
                if (lastSubjectMessage.createdByIdInfo.avatar != null) {
                    return lastSubjectMessage.createdByIdInfo.avatar;
                }
            }
        }
        return "";
    }
}
