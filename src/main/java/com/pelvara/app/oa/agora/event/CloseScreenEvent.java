package com.pelvara.app.oa.agora.event;

import com.pelvara.app.oa.agora.model.AgoraUserData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Older conference stack: the full-screen view changes. type 1 = open it for targetUser, 2 = back
 * to the channel screen, 3 = the full-screen view closed (reopen the channel screen).
 */
public class CloseScreenEvent {
    public final int type;
    public int callingType;
    public int ownerId;
    public AgoraUserData targetUser;
    public ArrayList<AgoraUserData> inviteUsers;
    public Map<String, Boolean> userMuteStates;

    public CloseScreenEvent(int type) {
        this.type = type;
    }
}
