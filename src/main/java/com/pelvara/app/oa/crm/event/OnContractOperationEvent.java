/*
 * Holds a list of operation strings, stored as passed without copying.
 */
package com.pelvara.app.oa.crm.event;

import java.util.List;

public class OnContractOperationEvent {
    public List<String> operations;

    public OnContractOperationEvent(List<String> operations) {
        this.operations = operations;
    }
}
