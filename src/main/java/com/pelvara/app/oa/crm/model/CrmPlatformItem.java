package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card of a platform layout; hidden 1 keeps it off the platform.
 */
public class CrmPlatformItem implements Serializable {
    public int id;
    public String name;
    public int hidden;

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("name", name);
        jsonObject.put("hidden", hidden);
        return jsonObject;
    }
}
