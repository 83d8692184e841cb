package com.pelvara.app.oa.projects.model;

import java.util.List;

/**
 * The custom fields of a project type: the short ones shown in the form and the full set.
 */
public class ProjectTypeBean {

    public List<ProjectTypeModel> halfCustomFields;
    public List<ProjectTypeModel> fullCustomFields;
}
