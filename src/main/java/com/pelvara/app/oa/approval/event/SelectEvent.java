/*
 * Wraps a picker's result list with the key of the control that receives it; the fields are
 * private and have only getters, so receivers cannot reassign them.
 */
package com.pelvara.app.oa.approval.event;

import com.pelvara.app.oa.approval.model.SelectData;

import java.util.List;

/**
 * 选择页的结果, key 标明由哪个控件接收
 */
public class SelectEvent {
    private String key;
    private List<SelectData> data;

    public SelectEvent(String key, List<SelectData> data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public List<SelectData> getData() {
        return data;
    }
}
