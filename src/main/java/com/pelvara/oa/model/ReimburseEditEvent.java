/*
 * Pairs one ReimburseChildren with its int index as an edit event.
 */
package com.pelvara.oa.model;

public class ReimburseEditEvent {
    /** 某一个 section 相关数据 */
    public ReimburseChildren data;
    public int index;

    public ReimburseEditEvent(ReimburseChildren data, int index) {
        this.data = data;
        this.index = index;
    }
}
