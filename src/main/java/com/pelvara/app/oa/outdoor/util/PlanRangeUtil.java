/*
 * Process-wide store of the plan visit range; PlanAccountUtils fills it and reads it back. The
 * holder class creates the single instance on the first getInstance call.
 */
package com.pelvara.app.oa.outdoor.util;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 规划拜访对象
 */
public class PlanRangeUtil {
    public List<Contact> contacts = new ArrayList<>();
    public List<DepartObj> departs = new ArrayList<>();

    public static class PlanRangeUtilHolder {
        private static PlanRangeUtil instance = new PlanRangeUtil();
    }

    public static PlanRangeUtil getInstance() {
        return PlanRangeUtilHolder.instance;
    }

    public void clear() {
        contacts.clear();
        departs.clear();
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<DepartObj> getDeparts() {
        return departs;
    }

    public boolean isEmpty() {
        return contacts.isEmpty() && departs.isEmpty();
    }

    /**
     * Copies into the existing list instead of replacing it, so references already returned by
     * getContacts stay current. The identity check stops a caller who passes that same list from
     * emptying it before the copy. Null or empty input leaves the list empty.
     */
    public synchronized void setContacts(List<Contact> contacts) {
        if (contacts == this.contacts) return;
        this.contacts.clear();
        if (CollectionUtils.isEmpty(contacts)) return;
        this.contacts.addAll(contacts);
    }

    /**
     * Same rules as setContacts, applied to the departments list.
     */
    public synchronized void setDeparts(List<DepartObj> departs) {
        if (departs == this.departs) return;
        this.departs.clear();
        if (CollectionUtils.isEmpty(departs)) return;
        this.departs.addAll(departs);
    }
}
