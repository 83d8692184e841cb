/*
 * Carries one AssociateType and a remove flag to AssociateProcessor.onEvent over EventBus. The
 * one-argument constructor leaves the flag false, which the processor treats as a replace.
 */
package com.pelvara.app.oa.associate.event;

import com.pelvara.app.oa.associate.model.AssociateType;

public class AssociateEvent {

    private AssociateType type;
    private boolean isRemove;

    public AssociateEvent(AssociateType type) {
        this.type = type;
    }

    public AssociateType getType() {
        return type;
    }

    public boolean isRemove() {
        return isRemove;
    }

    public AssociateEvent(AssociateType type, boolean isRemove) {
        this.type = type;
        this.isRemove = isRemove;
    }
}
