package com.pelvara.app.oa.crm.event;

/**
 * A CRM record was deleted; type tells which kind.
 */
public class OnDeleteEvent<T> {
    public int type;
    public T data;

    public OnDeleteEvent(int type) {
        this.type = type;
    }
}
