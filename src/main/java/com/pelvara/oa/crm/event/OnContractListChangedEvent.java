/*
 * Carries one flag; the no-argument constructor sets it to false.
 */
package com.pelvara.oa.crm.event;

public class OnContractListChangedEvent {
    public boolean isDelete;

    public OnContractListChangedEvent() {
        this(false);
    }

    public OnContractListChangedEvent(boolean _isDelete) {
        isDelete = _isDelete;
    }
}
