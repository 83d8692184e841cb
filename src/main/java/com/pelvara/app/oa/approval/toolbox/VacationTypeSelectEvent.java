/*
 * Carries the leave-type option that was just selected, in one public field set by the
 * constructor.
 */
package com.pelvara.app.oa.approval.toolbox;

import com.pelvara.app.oa.approval.model.ElementPropertyItem;

/**
 * 请假类型被选中
 */
public class VacationTypeSelectEvent {
    public ElementPropertyItem item;

    public VacationTypeSelectEvent(ElementPropertyItem item) {
        this.item = item;
    }
}
