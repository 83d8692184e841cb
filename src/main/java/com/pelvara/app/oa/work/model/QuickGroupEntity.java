/*
 * Serializable group of workbench apps: a workbench id, a group id and name, the QuickEntity list
 * shown in the group, and a list of approval category options. Every field except
 * categoryOptionsList has a setter, so that list stays null unless deserialization fills it. The
 * getters return the stored lists themselves.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;
import java.util.List;

public class QuickGroupEntity implements Serializable{
    /**
     * A fixed serialization version keeps stored groups readable across compatible changes.
     */
    private static final long serialVersionUID = -3737481515973244125L;

    private String workbenchId;
    private String groupId;
    private String groupName;
    private List<QuickEntity> workbenchApps;
    private List<ApprovalGroupEntity> categoryOptionsList;


    public List<ApprovalGroupEntity> getCategoryOptionsList() {
        return categoryOptionsList;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<QuickEntity> getWorkbenchApps() {
        return workbenchApps;
    }

    public String getWorkbenchId() {
        return workbenchId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setWorkbenchApps(List<QuickEntity> workbenchApps) {
        this.workbenchApps = workbenchApps;
    }

    public void setWorkbenchId(String workbenchId) {
        this.workbenchId = workbenchId;
    }
}
