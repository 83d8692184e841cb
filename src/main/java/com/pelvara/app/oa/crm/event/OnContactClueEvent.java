package com.pelvara.app.oa.crm.event;

/**
 * flag 1: count refreshed on page load, 2: a clue contacted from the list, 3: from a similar
 * company list.
 */
public class OnContactClueEvent {
    public int contactCount;
    public String mClueId;
    public int flag;

    public OnContactClueEvent(int contactCount, String clueId, int flag) {
        this.contactCount = contactCount;
        this.mClueId = clueId;
        this.flag = flag;
    }
}
