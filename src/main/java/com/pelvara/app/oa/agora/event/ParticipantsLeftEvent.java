package com.pelvara.app.oa.agora.event;

import java.util.List;

/**
 * Older conference stack: participants left or the call ended. type: 1 quit, 2 dropped, 3 refused,
 * 4 balance too low, 5 owner hung up, 6 I was removed, 7 others removed, 8 invite timed out,
 * 9 my invite timed out; 16-20 the same for the user in the full-screen view.
 */
public class ParticipantsLeftEvent {
    private final List<String> userIds;
    private final int type;
    public long timestamp;

    public ParticipantsLeftEvent(List<String> userIds, int type) {
        this.userIds = userIds;
        this.type = type;
    }

    /** The users concerned; null when the event is about the whole call. */
    public List<String> getUserIds() {
        return userIds;
    }

    public int getType() {
        return type;
    }
}
