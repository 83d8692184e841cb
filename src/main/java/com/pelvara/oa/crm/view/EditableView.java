/*
 * Lets a view be switched into or out of an editable state through one setter.
 */
package com.pelvara.oa.crm.view;

/**
 * 可编辑的View
 */
public interface EditableView {
    void setEditable(boolean editable);
}
