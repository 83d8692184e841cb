/*
 * Event carrying an integer type set at construction, plus an optional single item, its position,
 * or a list.
 */
package com.pelvara.app.oa.zcgl.event;

import java.util.List;

//刷新物品列表
public class RefreshZcglEvent<T> {
    public int eventType = 0;

    public T data;
    public int position;

    public List<T> dataList;

    public RefreshZcglEvent(int eventType) {
        this.eventType = eventType;
    }

    public T getData() {
        return data;
    }
}
