/*
 * Holds one announcement type (id, name, status) as a serializable bean whose identity is its id
 * alone, so instances compare and hash by id.
 */
package com.pelvara.app.oa.announce.model;

import java.io.Serializable;

public class AnnouncementTypeModel implements Serializable {
    private String annTypeId;
    private String annTypeName;
    private String status;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        AnnouncementTypeModel annTypeModel = (AnnouncementTypeModel) obj;
        // Only annTypeId counts, so models with the same id but different name or status are
        // equal, and two null ids are equal too; hashCode follows the same field.
        return this.annTypeId != null ? this.annTypeId.equals(annTypeModel.annTypeId) : annTypeModel.annTypeId == null;
    }

    @Override
    public int hashCode() {
        return annTypeId != null ? annTypeId.hashCode() : 0;
    }

    public String getAnnTypeId() {
        return annTypeId;
    }

    public String getAnnTypeName() {
        return annTypeName;
    }

    public String getStatus() {
        return status;
    }

    public void setAnnTypeId(String annTypeId) {
        this.annTypeId = annTypeId;
    }

    public void setAnnTypeName(String annTypeName) {
        this.annTypeName = annTypeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
