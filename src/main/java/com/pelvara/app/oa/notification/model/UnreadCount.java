package com.pelvara.app.oa.notification.model;

import java.io.Serializable;

/**
 * Data of GET "notifications/unreadcount": the draft box counts shown on the "Me" page (numbers
 * as text).
 */
public class UnreadCount implements Serializable {
    /** Drafts not yet opened. */
    public String draftBoxUnread;
    /** All drafts. */
    public String draftBoxTotal;
}
