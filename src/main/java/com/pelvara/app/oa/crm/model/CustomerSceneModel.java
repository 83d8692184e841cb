package com.pelvara.app.oa.crm.model;

import org.json.JSONObject;

/**
 * A saved customer filter (场景); condition holds its raw filter items.
 */
public class CustomerSceneModel {
    public long id;
    public String name;
    public int isDefault;
    public JSONObject condition;
}
