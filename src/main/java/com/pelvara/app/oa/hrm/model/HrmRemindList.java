package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * The HR reminders of hrm/remind/list.
 */
public class HrmRemindList {
    public List<RemindItem> items;
}
