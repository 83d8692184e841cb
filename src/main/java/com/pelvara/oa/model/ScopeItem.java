package com.pelvara.oa.model;

import java.io.Serializable;

/**
 * Where a shared file was shared to (a user, department or chat), filled by Gson.
 */
public class ScopeItem implements Serializable {
    public String scopeId;
    public String scopeName;
    public String scopeType;
}
