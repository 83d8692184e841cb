package com.pelvara.app.oa.work.event;

import com.pelvara.app.oa.work.model.WorkEntity;

/**
 * 切换工作台事件
 */
public class ChangeWorkEvent {
    /**
     * Workbench to switch to, stored as passed to the constructor.
     */
    public WorkEntity workEntity;
    public ChangeWorkEvent(WorkEntity workEntity) {
        this.workEntity = workEntity;
    }
}
