package com.pelvara.oa.approval.element;

import com.pelvara.oa.dialog.SelectDialog;

/**
 * The option picked in a select element's dialog becomes the element's value.
 */
public class SelectDialogListener implements SelectDialog.OnSelectListener {

    private final SelectElement element;

    public SelectDialogListener(SelectElement element) {
        this.element = element;
    }

    @Override
    public void onSelect(int index) {
        element.setData(index);
        if (element.mDialog != null) {
            element.mDialog.dismiss();
        }
    }
}
