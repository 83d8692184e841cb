/*
 * Declares one method, setEditable, through which an implementing type receives an editable-or-not
 * flag.
 */
package com.pelvara.design.widget.selectitem;

public interface EditableView {

    void setEditable(boolean editable);
}
