/*
 * Empty marker type: it has no fields, so only its class identifies the message.
 */
package com.pelvara.app.oa.crm.event;

public class FetchOpportunitiesEvent {
    public FetchOpportunitiesEvent() {
        super();
    }
}
