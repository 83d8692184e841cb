package com.pelvara.oa.model;

import java.io.Serializable;

/**
 * The invitees of a schedule as the detail screen hands them to the edit screen ("intent_user",
 * "intent_group", "intent_department" extras: lists of {@link InvitedItem} of users, chat groups
 * and departments).
 */
public class ScheduleDetailMode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One invitee: its id, the shown name and (for users) the answer, 0 pending, 1 accepted, 2 declined. */
    public static class InvitedItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String name;
        public int inviteStatus;

        public InvitedItem() {
        }

        public InvitedItem(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
