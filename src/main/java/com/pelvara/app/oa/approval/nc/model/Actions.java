/*
 * Holds a tag, a label and two lists, options and keys, which grow through the add methods and are
 * never replaced.
 */
package com.pelvara.app.oa.approval.nc.model;

import java.util.ArrayList;
import java.util.List;

public class Actions {
    private String tag;
    private String label;
    private List<Object> options;
    private List<String> keys;

    public Actions() {
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public List<Object> getOptions() {
        // When nothing has been added, a new empty list is returned and not stored, so changes to
        // it are lost; use addOptions instead.
        return options == null ? new ArrayList<>() : options;
    }

    public List<String> getKeys() {
        return keys == null ? new ArrayList<>() : keys;
    }

    public String getTag() {
        return tag == null ? "" : tag;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void addOptions(List<Object> options) {
        // The list is created on the first add, so each later call appends to what earlier calls
        // added; a null argument makes addAll throw.
        if (this.options == null) {
            this.options = new ArrayList<>();
        }
        this.options.addAll(options);
    }

    public void addKeys(List<String> keys) {
        if (this.keys == null) {
            this.keys = new ArrayList<>();
        }
        this.keys.addAll(keys);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
