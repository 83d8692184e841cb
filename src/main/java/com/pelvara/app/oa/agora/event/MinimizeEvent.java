package com.pelvara.app.oa.agora.event;

import com.pelvara.app.oa.agora.model.AgoraUserData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Older conference stack: type 1 = shrink the call into the floating window with these users,
 * type 2 = back from the floating window.
 */
public class MinimizeEvent {
    public final int type;
    public final AgoraUserData targetUser;
    public final ArrayList<AgoraUserData> inviteUsers;
    public final Map<String, Boolean> userMuteStates;

    /** Minimize (type 1) with the user in the big view, the others and their mute states. */
    public MinimizeEvent(AgoraUserData targetUser, ArrayList<AgoraUserData> inviteUsers,
                         Map<String, Boolean> userMuteStates) {
        this.type = 1;
        this.targetUser = targetUser;
        this.inviteUsers = inviteUsers;
        this.userMuteStates = userMuteStates;
    }
}
