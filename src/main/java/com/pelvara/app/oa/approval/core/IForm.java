package com.pelvara.app.oa.approval.core;

/**
 * A form of approval fields (BaseForm, MultiForm, WorkReportForm) as a detail screen holds it.
 */
public interface IForm {
    /**
     * The least height of the form, so that a short form still fills the screen.
     */
    void setCalculateMinHeight(int minHeight);

    void onDestroy();
}
