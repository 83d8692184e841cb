package com.pelvara.app.oa.crm.event;

/**
 * Permission chosen in SelectPermissionActivity for one target.
 */
public class CrmPermissionEvent {
    public int code;
    public String codeDescription;
    public String description;
    public int permissionTargetId;
}
