package com.pelvara.app.oa.work.event;

import java.util.List;

public class RefreshWorkEvent<T> {
    /**
     * Code 0 is the only value AppsFragment acts on, by reloading its group apps.
     */
    public int code = 0;
    public List<T> items;
    public T data;
    public int position;

    public RefreshWorkEvent(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }
}
