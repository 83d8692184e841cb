package com.pelvara.oa.approval.element;

import com.pelvara.oa.model.CustomDateModel;

/**
 * Behaviour of a date or time element: shows the moment, and a tap opens the wheel dialog on the
 * current value (or now).
 */
public class DateChangeListener implements OnDataChangeListener<Long> {

    private final DateTimeElement element;

    public DateChangeListener(DateTimeElement element) {
        this.element = element;
    }

    @Override
    public void onDataChanged(Long data) {
        if (data != null) {
            element.setViewData(data);
        }
    }

    @Override
    public void onElementClick(Long data, Conditionner conditionner) {
        if (element.mDialog != null && element.mDialog.isShowing()) {
            return;
        }
        element.mDialog = element.createDialog(new CustomDateModel(data != null ? data : System.currentTimeMillis()));
        element.mDialog.show();
    }
}
