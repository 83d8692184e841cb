package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;

import java.io.Serializable;
import java.util.List;

/**
 * The root folder of a project on the network disk, with the role groups that may use it.
 */
@JsonSerializable
public class ProjectCreateRootFolder implements Serializable {

    public String projectId;
    public String parentId;
    public String folderName;
    public String folderId;
    public List<AuthorityGroup> rolesRelations;
}
