package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.ChannelManager;

/**
 * The guest/audience lists of a video conference changed. type 14 is a general refresh, 8 a user
 * became guest, 7 a user became audience; time is the server time of the event.
 */
public class RoleChangeEvent {
    public long userId;
    public int type;
    public long time;

    public RoleChangeEvent(int type) {
        this(0, type);
    }

    public RoleChangeEvent(long userId, int type) {
        this.userId = userId;
        this.type = type;
        this.time = SystemClock.elapsedRealtime() + ChannelManager.getInstance().getTimeOffset();
    }
}
