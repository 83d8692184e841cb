/*
 * Holds one related item: its id, title, type name, meta text, and a display flag and two control
 * flags. The @Expose marks select the fields Gson writes when it is set to require that
 * annotation, and Serializable allows Java serialization. Equality and hashing use only the id,
 * title, type, meta and showMeta.
 */
package com.pelvara.app.oa.associate.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AssociateData implements Serializable, Cloneable {
    private static final long serialVersionUID = 6448971017454612099L;
    @Expose
    public String id;
    @Expose
    public String title;
    @Expose
    public String type;
    @Expose
    public String meta;
    @Expose
    public Boolean showMeta = false;
    @Expose
    public boolean isCanDelete;
    @Expose
    public boolean isFromControl;

    /**
     * isCanDelete and isFromControl are ignored, so two items that differ only in those flags are
     * equal. A null field equals only null, and a null argument fails the instanceof check.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AssociateData))
            return false;
        AssociateData data = (AssociateData) o;
        if(id==null && data.id!=null){
            return false;
        }
        if (id != null && !id.equals(data.id))
            return false;
        if(title==null && data.title!=null){
            return false;
        }
        if (title != null && !title.equals(data.title))
            return false;

        if(type==null && data.type!=null){
            return false;
        }
        if (type != null && !type.equals(data.type))
            return false;

        if(meta==null && data.meta!=null){
            return false;
        }
        if (meta != null && !meta.equals(data.meta))
            return false;

        if(showMeta==null && data.showMeta!=null){
            return false;
        }
        if (showMeta != null && !showMeta.equals(data.showMeta))
            return false;


        return true;
    }

    /**
     * Built from the same five fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (meta != null ? meta.hashCode() : 0);
        result = 31 * result + (showMeta != null ? showMeta.hashCode() : 0);
        return result;
    }

    /**
     * Makes a shallow copy; the strings and the Boolean are immutable, so the copy shares them.
     * Implementing Cloneable keeps super.clone from throwing.
     */
    @NonNull
    @Override
    protected AssociateData clone() throws CloneNotSupportedException {
        return (AssociateData) super.clone();
    }
}
