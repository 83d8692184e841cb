/*
 * Holds one option of a choice item, with its selected flag and the extra text a user may add.
 * Only selected and addContent have setters; value, addInput and addInputText have getters only.
 */
package com.pelvara.app.oa.report.templates.model;

import java.io.Serializable;

/**
 * 模板中下拉或多选项的一个选项; addInput 为是否可补充填写, addInputText 为填写提示
 */
public class BasicSelectable implements ISelectable, Serializable {
    private String value;
    private boolean selected;
    private boolean addInput;
    private String addInputText;
    /**
     * The text the user entered for this option, separate from the hint in addInputText.
     */
    private String addContent;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isAddInput() {
        return addInput;
    }

    @Override
    public String getAddInputText() {
        return addInputText;
    }

    @Override
    public String getAddContent() {
        return addContent;
    }

    @Override
    public void setAddContent(String addContent) {
        this.addContent = addContent;
    }
}
