package com.pelvara.app.oa.projects.model;

import com.lanritor.gson.JsonSerializable;
import com.pelvara.app.oa.core.model.BasicCreateModel;

import java.io.Serializable;

/**
 * A project news post to create, with the project id.
 */
@JsonSerializable
public class ProjectActivityCreate implements Serializable {

    public String id;
    public BasicCreateModel projectNews;
}
