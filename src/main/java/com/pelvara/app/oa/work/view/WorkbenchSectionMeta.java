package com.pelvara.app.oa.work.view;

import com.pelvara.app.oa.work.model.OfficeAppItem;

import java.util.List;

/**
 * One group of the workbench grid: the group's id and name and its items in display order.
 */
public class WorkbenchSectionMeta {
    public String groupId;
    public String groupName;
    public List<OfficeAppItem> items;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<OfficeAppItem> getItems() {
        return items;
    }
}
