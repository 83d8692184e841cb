package com.pelvara.app.oa.associate.event;

/**
 * Posted after a record that may carry linked items has been saved, so screens showing those links
 * reload. status is the kind of the saved record (101 report, 103 task, 106 outdoor, 107
 * schedule); success tells whether the save went through.
 */
public class AssociateStatusEvent {

    public int status;
    public boolean success;

    private AssociateStatusEvent(int status, boolean success) {
        this.status = status;
        this.success = success;
    }

    public static AssociateStatusEvent create(int status) {
        return new AssociateStatusEvent(status, true);
    }

    public static AssociateStatusEvent createSuccess(int status) {
        return new AssociateStatusEvent(status, true);
    }

    public static AssociateStatusEvent createFailed(int status) {
        return new AssociateStatusEvent(status, false);
    }
}
