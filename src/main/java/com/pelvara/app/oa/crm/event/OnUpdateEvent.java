package com.pelvara.app.oa.crm.event;

/**
 * A CRM record was updated; type tells which kind.
 */
public class OnUpdateEvent<T> {
    public int type;
    public T data;

    public OnUpdateEvent(int type) {
        this.type = type;
    }
}
