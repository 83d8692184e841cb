/*
 * Holds one participant's state in an Agora channel: a status code from the STATUS_ constants,
 * mute, speaker, hand-up and speaking flags, a volume, a time in seconds, a join timestamp and the
 * SurfaceView that shows them. Identity is the userId alone: equals and hashCode use only it, so
 * two objects for the same user with different states compare equal in sets and maps. build makes
 * a copy through the setters, while clone makes a field-for-field shallow copy that shares the
 * same SurfaceView and Contact. The two static checks decide whether a status code counts as a
 * guest or an audience member still being in the channel.
 */
package com.pelvara.app.oa.agora.model;

import android.view.SurfaceView;

import com.lanritor.contact.Contact;

import java.io.Serializable;

/**
 * agora channel user info
 */
public class AgoraUser implements Serializable, Cloneable {

    private static final long serialVersionUID = -4667093659339680100L;

    /**
     * Status codes stored in status; STATUS_NONE is the default from the one-argument constructor,
     * and setStatus stores any int without checking it against these values.
     */
    public static final int STATUS_NONE = 0; //正常
    public static final int STATUS_MISSED = 1; //未接听
    public static final int STATUS_REFUSE = 2; //拒绝接听
    public static final int STATUS_CALLING = 3; //通话中
    public static final int STATUS_HANG_UP = 4; //自己已挂断
    public static final int STATUS_FORCE_HANG_UP = 5; //对方已挂断
    public static final int STATUS_OFF_LINE = 6; //离线
    public static final int STATUS_KICK_OUT = 7; //主持人踢出
    public static final int STATUS_TIME_OUT = 8; //通话时间到,通话超时

    /**
     * STATUS_APPLYING is in neither isGuestInChannel nor isAudienceInChannel, so an applying user
     * counts as not present for both checks.
     */
    public static final int STATUS_APPLYING = 9; //申请中

    private SurfaceView surfaceView;
    private Contact contact;
    private int status;
    private long userId;
    private long joinTime;
    private int time;
    private int volume;
    private boolean isMuteAudio;
    private boolean isMuteVideo;
    private boolean isSpeaker;
    private boolean isHandUp;
    private boolean isSpeaking;

    public AgoraUser(long userId) {
        this(userId, STATUS_NONE);
    }

    /**
     * The Contact is looked up once from userId here, so contact stays fixed for the object's
     * life; joinTime is the wall-clock millisecond time of construction unless setJoinTime
     * overrides it.
     */
    public AgoraUser(long userId, int status) {
        time = 0;
        volume = 0;
        isMuteAudio = false;
        isMuteVideo = false;
        isSpeaker = false;
        isHandUp = false;
        isSpeaking = false;

        setStatus(status);
        this.userId = userId;
        this.contact = Contact.fromId(userId);
        //default 60 seconds
        this.time = 60;
        this.joinTime = System.currentTimeMillis();
    }

    /**
     * 复制当前用户的状态, 生成新的对象
     */
    public AgoraUser build() {
        // The new object gets its own Contact lookup and a fresh joinTime, which the setters below
        // then overwrite. isSpeaking is not copied directly but follows from setVolume, and the
        // same SurfaceView reference is shared with the original.
        AgoraUser clone = new AgoraUser(userId);
        clone.setStatus(status);
        clone.setJoinTime(joinTime);
        clone.setTime(time);
        clone.setVolume(volume);
        clone.setMuteAudio(isMuteAudio);
        clone.setMuteVideo(isMuteVideo);
        clone.setSpeaker(isSpeaker);
        clone.setHandUp(isHandUp);
        clone.setSurfaceView(surfaceView);
        return clone;
    }

    @Override
    public Object clone() {
        // Stays null only if super.clone throws, which it does not for a class that implements
        // Cloneable.
        Object o = null;
        try {
            o = super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals an AgoraUser with the
        // same userId.
        if (o == null || getClass() != o.getClass()) return false;
        AgoraUser user = (AgoraUser) o;
        return userId == user.userId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of userId with XOR, which is the same result as
        // Long.hashCode and agrees with equals; for example userId 1 hashes to 1.
        return (int) (userId ^ (userId >>> 32));
    }

    public Contact getContact() {
        return contact;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getStatus() {
        return status;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Boxes the int field into an Integer.
     */
    public Integer getTime() {
        return time;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isHandUp() {
        return isHandUp;
    }

    public boolean isMuteAudio() {
        return isMuteAudio;
    }

    public boolean isMuteVideo() {
        return isMuteVideo;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public void setHandUp(boolean isHandUp) {
        this.isHandUp = isHandUp;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setMuteAudio(boolean muteAudio) {
        isMuteAudio = muteAudio;
    }

    public void setMuteVideo(boolean muteVideo) {
        isMuteVideo = muteVideo;
    }

    public void setSpeaker(boolean speaker) {
        isSpeaker = speaker;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        // isSpeaking is derived here and nowhere else: volume 99 gives false, volume 100 gives
        // true.
        this.isSpeaking = volume >= 100;
    }

    /**
     * True for missed, refused, calling, offline and timed-out; false for none, both hang-up
     * codes, kick-out, applying and any other value.
     */
    public static boolean isGuestInChannel(int status) {
        return status == STATUS_MISSED || status == STATUS_REFUSE || status == STATUS_CALLING || status == STATUS_OFF_LINE || status == STATUS_TIME_OUT;
    }

    /**
     * Narrower than the guest check: refused and timed-out users do not count, so STATUS_REFUSE
     * gives false here but true in isGuestInChannel.
     */
    public static boolean isAudienceInChannel(int status) {
        return status == STATUS_MISSED || status == STATUS_CALLING || status == STATUS_OFF_LINE;
    }

}
