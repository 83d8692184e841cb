package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Plain id and name pair, used for the project and task references in form rows.
 */
public class IdName implements Serializable {

    @Expose public String id;
    @Expose public String name;

}
