package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * A customer linked to a project (project/projects/customer/{id}); the home page shows its name.
 */
public class GeneralModel implements Serializable {

    public String name;
}
