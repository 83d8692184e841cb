/*
 * Serializable form field: label, placeholder, unit, value, select type, items, field name and
 * required and enabled flags.
 */
package com.pelvara.oa.model;

import java.util.List;

public class Property implements java.io.Serializable {
    public String displayName;
    public String placeholder;
    public String unit;
    public String value;
    public String selectType;
    public List<ElementPropertyItem> items;
    public String fieldName;
    public boolean required;
    public boolean enabled;
}
