/*
 * Carries a plan update as an event object: withAssociates fills the associate id list and
 * associate data and leaves changed false, while withChanged sets only the flag and leaves both
 * lists null.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.event;

import com.pelvara.app.oa.associate.model.AssociateData;

import java.util.List;

public class PlanUpdateEvent {

    public List<Long> associateIds;
    public List<AssociateData> associates;
    public boolean changed = false;

    public static PlanUpdateEvent withAssociates(List<Long> associateIds, List<AssociateData> associates) {
        PlanUpdateEvent event = new PlanUpdateEvent();
        event.associateIds = associateIds;
        event.associates = associates;
        return event;
    }

    public static PlanUpdateEvent withChanged(boolean changed) {
        PlanUpdateEvent event = new PlanUpdateEvent();
        event.changed = changed;
        return event;
    }
}
