/*
 * Models one row of approval form data for Gson: an amount, an id, project and task references, a
 * row number, a fromHand flag, an associated RelateModel, free-form properties, and nested child
 * rows of the same type. The chained setters return this, so a row can be built in one expression.
 * Equality and hashCode use only amount, id, properties, children and relate. Rows that differ
 * only in project, task, rowno or fromHand therefore compare equal and share a hash.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.RelateModel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FormDataModel implements Serializable {

    @Expose public String amount;
    @Expose public String id;

    @Expose public IdName project;
    @Expose public IdName task;

    @Expose public Integer rowno;
    @Expose public Boolean fromHand;

    @Expose public RelateModel relate;

    /**
     * LinkedHashMap keeps keys in insertion order, so iteration and serialization follow the order
     * the properties were put. Children likewise keep their order, and comparing two children
     * lists recurses through this equals for each nested row.
     */
    @Expose public Map<String, Object> properties = new LinkedHashMap<>();
    @Expose public List<FormDataModel> children = new LinkedList<>();

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null, and it lets a subclass instance compare
        // equal to a plain FormDataModel.
        if (!(obj instanceof FormDataModel)) return false;
        FormDataModel o = (FormDataModel) obj;
        // Each field pair counts as equal when both sides are null or when equals holds. For
        // example, ids null and null pass, while null and "7" fail.
        if (this.id == null && o.id != null) return false;
        if (this.id != null && !this.id.equals(o.id)) return false;
        if (this.amount == null && o.amount != null) return false;
        if (this.amount != null && !this.amount.equals(o.amount)) return false;
        if (this.properties == null && o.properties != null) return false;
        if (this.properties != null && !this.properties.equals(o.properties)) return false;
        if (this.children == null && o.children != null) return false;
        if (this.children != null && !this.children.equals(o.children)) return false;
        if (this.relate == null && o.relate != null) return false;
        if (this.relate != null && !this.relate.equals(o.relate)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields equals checks, with 31 as the multiplier and 0 for null.
        // This keeps equal rows at equal hashes.
        int result = amount != null ? amount.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        result = 31 * result + (relate != null ? relate.hashCode() : 0);
        return result;
    }

    public FormDataModel setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    /**
     * The boolean argument is boxed, so fromHand is non-null after this call; a row that never
     * calls it keeps fromHand null.
     */
    public FormDataModel setFormHand(boolean fromHand) {
        this.fromHand = fromHand;
        return this;
    }

    public FormDataModel setId(String id) {
        this.id = id;
        return this;
    }

    public FormDataModel setRelate(RelateModel relate) {
        this.relate = relate;
        return this;
    }

    public FormDataModel setRowNo(int rowNo) {
        this.rowno = rowNo;
        return this;
    }

}
