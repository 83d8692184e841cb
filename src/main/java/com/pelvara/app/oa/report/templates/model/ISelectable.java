/*
 * Lets a selection screen read and toggle an entry, and keep extra text for entries that ask for
 * it.
 */
package com.pelvara.app.oa.report.templates.model;

/**
 * 可选的一项: 值, 是否选中, 以及可补充填写的内容
 */
public interface ISelectable {
    String getValue();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isAddInput();

    String getAddInputText();

    String getAddContent();

    void setAddContent(String addContent);
}
