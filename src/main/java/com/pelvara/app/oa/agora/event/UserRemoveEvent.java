package com.pelvara.app.oa.agora.event;

import android.os.SystemClock;

import com.pelvara.app.oa.agora.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Users left the conference. reason: 2 refused, 3 went offline, 4 the host hung up, 5 kicked out,
 * 6 timed out, 12 arrears, 13 the channel ended. includesSelf means this user must leave too;
 * time is the server time of the event.
 */
public class UserRemoveEvent {
    public List<Long> userIds;
    public int reason;
    public boolean includesSelf;
    public long time;

    public UserRemoveEvent(long userId, int reason, boolean includesSelf) {
        this(new ArrayList<Long>(), reason, includesSelf);
        userIds.add(userId);
    }

    public UserRemoveEvent(List<Long> userIds, int reason, boolean includesSelf) {
        this.userIds = userIds;
        this.reason = reason;
        this.includesSelf = includesSelf;
        this.time = SystemClock.elapsedRealtime() + ChannelManager.getInstance().getTimeOffset();
    }
}
