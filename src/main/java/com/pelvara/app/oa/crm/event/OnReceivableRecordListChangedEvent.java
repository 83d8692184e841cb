/*
 * Carries only an int type, which stays 0 unless it is assigned.
 */
package com.pelvara.app.oa.crm.event;

public class OnReceivableRecordListChangedEvent {
    public int type;
}
