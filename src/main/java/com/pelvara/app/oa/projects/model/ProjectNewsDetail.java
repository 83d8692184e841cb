package com.pelvara.app.oa.projects.model;

import com.pelvara.app.oa.core.model.BasicDetailModel;

/**
 * A news post of a project, with the project it belongs to and what the user may do in it.
 */
public class ProjectNewsDetail extends BasicDetailModel {

    public String projectId;
    public String projectName;
    public long userPermission;
}
