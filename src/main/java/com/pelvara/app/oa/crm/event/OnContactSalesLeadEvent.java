/*
 * Carries a contact count, a clue id and an int flag, all public and set by the constructor. Three
 * constants, with values 1, 2 and 3, are declared alongside flag.
 */
package com.pelvara.app.oa.crm.event;

public class OnContactSalesLeadEvent {
    public static final int EVENT_TO_ALL = 1;
    public static final int EVENT_TO_LIST = 2;
    public static final int EVENT_TO_DETAIL = 3;

    public int contactCount;
    public String mClueId;
    public int flag;

    public OnContactSalesLeadEvent(int contactCount, String clueId, int flag) {
        this.contactCount = contactCount;
        mClueId = clueId;
        this.flag = flag;
    }
}
