/*
 * Holds one shared network-disk folder of a project as JSON data: its id, name, creator, last
 * change time and whether it is pinned.
 */
package com.pelvara.app.oa.projects.model;

import com.lanritor.contact.UserMeta;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * A shared project folder of the network disk.
 */
@JsonSerializable
public class ProjectDiskFolder implements Serializable {

    public String id;
    public String name;
    public long creatorId;
    public String createdOrUpdatedAt;
    public boolean topMarked;
    public UserMeta creatorIdInfo;
}
