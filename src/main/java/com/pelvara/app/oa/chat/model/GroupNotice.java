/*
 * Holds a group notice: its text, update time and target id, plus the author's name and avatar,
 * which live in a nested User object.
 */
package com.pelvara.app.oa.chat.model;

public class GroupNotice {

    private User createUser;
    private String content = "";
    private long updateTime;
    private long targetId;

    class User {
        String avatar;
        long id;
        int status;
        int type;
        String fullname;
    }


    /**
     * Starts with -1 ids, time 0 and empty strings, so the getters return empty values rather than
     * null before any setter runs.
     */
    public GroupNotice() {
        this.createUser = new User();
        this.createUser.id = -1;
        createUser.fullname = "";
        createUser.avatar = "";
        createUser.status = 0;
        createUser.type = 0;
        this.targetId = -1;
        this.updateTime = 0;
    }

    public String getAvatar() {
        return createUser.avatar;
    }

    public String getContent() {
        return content;
    }

    public String getFullname() {
        return createUser.fullname;
    }

    public long getTargetId() {
        return targetId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvatar(String avatar) {
        this.createUser.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Replaces the author object; setAvatar and setFullname write into whichever User is current,
     * so values set before this call are dropped.
     */
    public void setCreateUser(User user) {
        this.createUser = user;
    }

    public void setFullname(String fullname) {
        this.createUser.fullname = fullname;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
