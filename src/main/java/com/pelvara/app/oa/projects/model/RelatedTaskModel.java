package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * A relation of one task to another (the related task's id and name, and the relation kind).
 */
@JsonSerializable
public class RelatedTaskModel implements Serializable {

    public String id;
    public long taskId;
    public long relatedTaskId;
    public String relatedTaskName;
    public int type;
    public int status;
    public long delay;
    public boolean creatorLimit;
    public boolean principalLimit;
    public long updatedById;
    public long updatedAt;
}
