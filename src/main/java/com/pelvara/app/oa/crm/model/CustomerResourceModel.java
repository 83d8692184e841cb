package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * An open sea (公海) customers can be put into or taken from.
 */
public class CustomerResourceModel implements Serializable {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
