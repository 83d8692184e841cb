/*
 * Wraps a map of changed values by field, kept as given and returned by getChanged.
 */
package com.pelvara.app.oa.approval.event;

import java.util.Map;

/**
 * 审批中修改了表单, changed 为改变的字段值
 */
public class FormEditEvent {
    private Map<String, Object> changed;

    public FormEditEvent(Map<String, Object> changed) {
        this.changed = changed;
    }

    public Map<String, Object> getChanged() {
        return changed;
    }
}
