/*
 * Carries a single key, stored as passed and returned by getKey.
 */
package com.pelvara.app.oa.approval.event;

/**
 * 子表单中参与求和的字段值变化, key 为该字段的位置
 */
public class ChildFormSumEvent {
    private String key;

    public ChildFormSumEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
