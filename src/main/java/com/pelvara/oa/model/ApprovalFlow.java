package com.pelvara.oa.model;

import java.io.Serializable;

/**
 * An approval flow offered for a category ("process" list of ApprovalFlowApi), filled by Gson:
 * id, title and type ("0" system flow, "1" custom flow). Equal by id.
 */
public class ApprovalFlow implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String type;
    public boolean isNormal = true;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApprovalFlow)) {
            return false;
        }
        ApprovalFlow other = (ApprovalFlow) o;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
