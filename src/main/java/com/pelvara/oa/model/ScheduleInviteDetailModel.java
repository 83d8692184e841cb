package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The invitees of a schedule and their answers ("data" of ScheduleInviteInfoAPI), filled by Gson.
 */
public class ScheduleInviteDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** An invited user and the answer: 0 pending, 1 accepted, 2 declined. */
    public static class InviteStatusItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public long userId;
        public int inviteStatus;
    }

    public List<InviteStatusItem> singleInvited = new ArrayList<InviteStatusItem>();
}
