/*
 * Holds the contacts and departments chosen as plan filter conditions in one process-wide
 * instance, which the holder class creates on the first getInstance call; callers edit the public
 * lists directly, and clear empties both.
 */
package com.pelvara.app.oa.outdoor.util;

import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤规划筛选条件
 */
public class PlanFilterUtil {
    public List<Contact> contacts = new ArrayList<>();
    public List<DepartObj> departs = new ArrayList<>();

    public static class PlanFilterUtilHolder {
        private static PlanFilterUtil instance = new PlanFilterUtil();
    }

    public static PlanFilterUtil getInstance() {
        return PlanFilterUtilHolder.instance;
    }

    public void clear() {
        contacts.clear();
        departs.clear();
    }
}
