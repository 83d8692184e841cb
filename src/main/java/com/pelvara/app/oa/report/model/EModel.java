/*
 * Holds one element's definition and value as a serializable bean, with plain getters and setters
 * over protected fields and no logic of its own. Each getter returns the stored reference as-is
 * and each setter replaces it, so callers share the same lists rather than copies.
 */
package com.pelvara.app.oa.report.model;

import com.pelvara.app.oa.report.templates.model.BasicSelectable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EModel implements Serializable {

    /**
     * A fixed value keeps Java serialization compatible across compatible edits to the class;
     * changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -1359996189901243264L;

    protected String id;

    protected String name;

    protected String simpleProperty;

    protected String simpleContent;

    /**
     * Starts as an empty ArrayList, so getCompositeProperties returns a non-null list until a
     * setter stores null.
     */
    protected List<BasicSelectable> compositeProperties = new ArrayList<>();

    /**
     * Starts empty in the same way; getCompositeContent hands out this very list, so adding to the
     * returned list changes the model.
     */
    protected List<SelectItemModel> compositeContent = new ArrayList<>();

    protected String type;

    /**
     * Assigned only through the protected field, by code in this package or in a subclass, since
     * no setter writes it.
     */
    protected String unitText;

    protected int weight;

    protected boolean required;

    protected String describe;

    protected int dateType;

    public List<SelectItemModel> getCompositeContent() {
        return compositeContent;
    }

    public List<BasicSelectable> getCompositeProperties() {
        return compositeProperties;
    }

    public int getDateType() {
        return dateType;
    }

    public String getDescribe() {
        return describe;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSimpleContent() {
        return simpleContent;
    }

    public String getSimpleProperty() {
        return simpleProperty;
    }

    public String getType() {
        return type;
    }

    public String getUnitText() {
        return unitText;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isRequired() {
        return required;
    }

    public void setCompositeContent(List<SelectItemModel> compositeContent) {
        this.compositeContent = compositeContent;
    }

    public void setCompositeProperties(List<BasicSelectable> compositeProperties) {
        this.compositeProperties = compositeProperties;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setSimpleContent(String simpleContent) {
        this.simpleContent = simpleContent;
    }

    public void setSimpleProperty(String simpleProperty) {
        this.simpleProperty = simpleProperty;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

}
