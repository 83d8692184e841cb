package com.pelvara.oa.model.CrmModel;

import com.google.gson.annotations.SerializedName;

/**
 * One value of a CRM dictionary (customer status, source, level, category, ...): its id and
 * name, with an optional description.
 */
public class DictItem extends CrmModel {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;

    public DictItem() {
    }

    public DictItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
