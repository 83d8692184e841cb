/*
 * Contract for views that can be switched between editable and non-editable states.
 */
package com.pelvara.app.oa.crm.view;

public interface EditableView {

    public void setEditable(boolean visible);

}
