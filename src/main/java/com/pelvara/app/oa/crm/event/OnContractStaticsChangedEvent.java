/*
 * Event carrying an int type and its own copy of a list of contract statistics.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.ContractStatisticModel;

import java.util.ArrayList;
import java.util.List;

public class OnContractStaticsChangedEvent {
    public int type;
    public List<ContractStatisticModel> list = new ArrayList<>();

    /**
     * Copies the given items into this event's list, so data must be non-null.
     */
    public OnContractStaticsChangedEvent(int type, List<ContractStatisticModel> data) {
        this.type = type;
        list.addAll(data);
    }
}
