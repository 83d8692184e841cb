/*
 * Event that carries one integer flag, stored as given.
 */
package com.pelvara.app.oa.crm.event;

public class OnSyncAllDataEvent {
    public int flag;

    public OnSyncAllDataEvent(int flag) {
        this.flag = flag;
    }
}
