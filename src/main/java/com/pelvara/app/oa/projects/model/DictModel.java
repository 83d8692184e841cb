package com.pelvara.app.oa.projects.model;

import java.io.Serializable;

/**
 * A dictionary entry: an id with its display name.
 */
public class DictModel implements Serializable {

    public long id;
    public String name;
}
