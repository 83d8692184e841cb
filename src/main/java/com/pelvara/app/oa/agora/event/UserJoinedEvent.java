package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.ChannelManager;

/**
 * A user joined the conference; time is the server time of the event.
 */
public class UserJoinedEvent {
    public long userId;
    public long time;

    public UserJoinedEvent(long userId) {
        this.userId = userId;
        this.time = SystemClock.elapsedRealtime() + ChannelManager.getInstance().getTimeOffset();
    }
}
