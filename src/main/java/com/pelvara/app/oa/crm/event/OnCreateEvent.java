package com.pelvara.app.oa.crm.event;

/**
 * A CRM record was created; type tells which kind.
 */
public class OnCreateEvent<T> {
    public int type;
    public T data;

    public OnCreateEvent(int type) {
        this.type = type;
    }

    public OnCreateEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
