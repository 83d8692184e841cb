/*
 * Names an action and holds its string parameters.
 */
package com.pelvara.app.oa.approval.nc.model;

import java.util.HashMap;
import java.util.Map;

public class ExecutionAction {
    private String name;
    private Map<String, String> params;

    public Map<String, String> getParams() {
        // Unlike getName, this creates and stores an empty map on first access, so callers can put
        // parameters straight into the returned map.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setName(String name) {
        this.name = name;
    }
}
