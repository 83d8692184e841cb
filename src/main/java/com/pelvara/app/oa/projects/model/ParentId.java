package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * The parent task of a new sub-task, sent as {"id": ...}.
 */
public class ParentId implements Serializable {

    public String id;

    public ParentId(String id) {
        this.id = id;
    }
}
