/*
 * Describes one sub-field of a composite field: key, display name, external type, required flag
 * and raw option maps, all private and readable only through getters.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * wck 组合字段中的一个子字段
 */
public class WckModel implements Serializable {
    private String key;
    private String displayName;
    private String externalType;
    private boolean required;
    /**
     * Each option is an untyped map, so callers must know its keys and cast the values themselves.
     */
    private List<Map<String, Object>> items;

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExternalType() {
        return externalType;
    }

    public boolean isRequired() {
        return required;
    }

    public List<Map<String, Object>> getItems() {
        return items;
    }
}
