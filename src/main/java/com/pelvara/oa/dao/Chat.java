/*
 * Mutable bean for one row of the CHAT table. ChatDao.readEntity creates it with the empty
 * constructor and fills it through the setters, and ChatDao reads it through the getters when
 * binding statements. There is no createTime field, and every field but id is a String, unread
 * included.
 */
package com.pelvara.oa.dao;

/**
 * Entity mapped to table CHAT.
 */
public class Chat implements java.io.Serializable {

    /**
     * Primary key, kept in a column named 'id' rather than '_id'. It stays null until an insert,
     * when ChatDao sets it from the new row id.
     */
    private Long id;
    private String updateTime;
    private String targetId;
    private String targetType;
    /**
     * Held as text, so it must be parsed before it can be used as a count; null means the column
     * was NULL.
     */
    private String unread;
    private String sourceId;
    private String fullName;
    private String imageUrl;
    private String lastMessage;

    /**
     * ChatDao.readEntity(Cursor, int) needs this constructor to create an empty Chat before
     * setting its nine fields.
     */
    public Chat() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
