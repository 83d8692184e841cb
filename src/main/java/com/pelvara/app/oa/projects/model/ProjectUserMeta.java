package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * A project member with the role they hold in the project.
 */
@JsonSerializable
public class ProjectUserMeta implements Serializable {

    public String id;
    public String fullname;
    public String avatar;
    public String status;
    public String tenantId;
    public String access;
    public int type;
    public String role;
    public String roleName;
}
