/*
 * Holds one channel participant's call state: status, user id, owner, self and mute flags,
 * attached video view, join time, audio-or-video mode and a time value kept in step with the
 * server. clone returns a shallow copy, so original and copy share the same SurfaceView and
 * Integer objects.
 */
package com.pelvara.app.oa.agora.model;

import android.view.SurfaceView;

import java.io.Serializable;

public class AgoraUserData implements Serializable, Cloneable {
    /**
     * OFFLINE's value equals RINGING | CHATTING, so these codes cannot be combined as bit flags
     * and must be compared as whole values.
     */
    public static final int RINGING = 0x00000010;// 未加入的频道 INACTIVE
    // 呼叫或邀请状态
    public static final int CHATTING = 0x00000020;// 会话状态
    public static final int OFFLINE = 0x00000030;// 上个会话结束时状态
    /**
     * Stays 0 after the no-argument constructor, which matches none of the three status constants.
     */
    private int userStatus;
    private long userId;
    private boolean isOwner = false;
    private boolean me = false;
    private boolean mute = false;
    private SurfaceView videoView;
    private long joinTime = 0; // 加入频道时间
    private boolean isVoice = true;// 是否是音频通话
    /**
     * Boxed, so setTime may store null and getTime would then return it.
     */
    private Integer time = 0; // 用于跟服务器同步时间戳


    public AgoraUserData() {
    }

    public AgoraUserData(int status) {
        this.userStatus = status;
    }

    public AgoraUserData(int status, long userId) {
        this.userStatus = status;
        this.userId = userId;
    }

    /**
     * Fields are copied, not their objects; changing the copy's video view object also changes the
     * original's.
     */
    @Override
    public Object clone() {
        AgoraUserData s = null;
        try {
            s = (AgoraUserData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return s;
    }


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public boolean isVoice() {
        return isVoice;
    }

    public void setVoice(boolean voice) {
        isVoice = voice;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    /**
     * Prints only status and time, not the user id or flags.
     */
    @Override
    public String toString() {
        return "AgoraUserData{" +
                "userStatus=" + userStatus +
                ", time=" + time +
                '}';
    }
}
