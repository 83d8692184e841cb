/*
 * Wraps one CustomerPrincipal, which is stored as passed in a public field and may be null.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerPrincipal;

public class OnJointFollowUpPeopleChangedEvent {
    public CustomerPrincipal mPrincipal;

    public OnJointFollowUpPeopleChangedEvent(CustomerPrincipal principal) {
        this.mPrincipal = principal;
    }
}
