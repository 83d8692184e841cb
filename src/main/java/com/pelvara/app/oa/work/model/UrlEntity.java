package com.pelvara.app.oa.work.model;

import java.io.Serializable;

/**
 * Serializable holder of a single URL string.
 */
public class UrlEntity implements Serializable {

    /**
     * Has no setter, so url stays null unless deserialization fills it.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
