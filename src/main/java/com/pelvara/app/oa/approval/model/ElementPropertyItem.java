/*
 * Serializable option of a form element, holding a display value, selected and edit flags, an
 * hrmLeaveType number, an id and extra input text. Every setter except setId returns this, so
 * calls can be chained.
 */
package com.pelvara.app.oa.approval.model;

import java.io.Serializable;

public class ElementPropertyItem implements Serializable {

    private boolean selected; // 该属性是否被选中
    private String value; // 该属性的值
    private boolean edit; // 该属性是否需要编辑
    /**
     * Starts at -1 and stays there until setHrmLeaveType is called.
     */
    private int hrmLeaveType = -1;
    private String id;
    private String addInputText = "";

    /**
     * Leaves value and id null and both flags false.
     */
    public ElementPropertyItem() {

    }

    /**
     * The explicit false assignments match the field defaults, so a new item starts unselected and
     * not editable.
     */
    public ElementPropertyItem(String value) {
        this.value = value;
        this.selected = false;
        this.edit = false;
    }

    public String getAddInputText() {
        return addInputText;
    }

    public int getHrmLeaveType() {
        return hrmLeaveType;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isEdit() {
        return edit;
    }

    public boolean isSelected() {
        return selected;
    }

    public ElementPropertyItem setAddInputText(String addInputText) {
        this.addInputText = addInputText;
        return this;
    }

    public ElementPropertyItem setEdit(boolean edit) {
        this.edit = edit;
        return this;
    }

    public ElementPropertyItem setHrmLeaveType(int hrmLeaveType) {
        this.hrmLeaveType = hrmLeaveType;
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ElementPropertyItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public ElementPropertyItem setValue(String value) {
        this.value = value;
        return this;
    }


}
