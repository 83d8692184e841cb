/*
 * Carries only the key of the category whose items changed.
 */
package com.pelvara.app.oa.approval.event;

/**
 * 报销类别下的报销项变化, key 为该类别
 */
public class ReimburseDataChangeEvent {
    public String key;

    public ReimburseDataChangeEvent(String key) {
        this.key = key;
    }
}
