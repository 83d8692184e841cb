package com.pelvara.oa.model;

import java.io.Serializable;
import java.util.List;

/**
 * An approval category and its form layout ("options/%s?depth=2"), filled by Gson: id, name,
 * type (e.g. "reimburse", "vacate" or a custom form), version and the form fields (children).
 */
public class ApprovalOptionsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String type;
    public String version;
    public List<Element> children;

    public String getId() {
        return id;
    }

}
