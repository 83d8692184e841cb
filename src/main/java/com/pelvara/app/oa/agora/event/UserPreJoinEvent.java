package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.ChannelManager;

import java.util.List;

/**
 * Users were invited and are being called: userIds (guests), extraUserIds (audience of a video
 * conference); time is the server time of the event.
 */
public class UserPreJoinEvent {
    public List<Long> userIds;
    public List<Long> extraUserIds;
    public long time;

    public UserPreJoinEvent(List<Long> userIds) {
        this(userIds, null);
    }

    public UserPreJoinEvent(List<Long> userIds, List<Long> extraUserIds) {
        this.userIds = userIds;
        this.extraUserIds = extraUserIds;
        this.time = SystemClock.elapsedRealtime() + ChannelManager.getInstance().getTimeOffset();
    }
}
