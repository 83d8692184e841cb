/*
 * Calls the activity's checkAndSubmit whenever data is delivered; the activity field must be
 * assigned first, and onFinish does nothing.
 */
package com.pelvara.app.oa.workreport.activity;

import com.pelvara.app.oa.approval.core.IDataFinish;

class SubmitAfterTimeGroupLoadListener implements IDataFinish<Object> {
    WorkReportApprovalActivity activity;

    @Override
    public void onDataReceived(Object o) {
        activity.checkAndSubmit();
    }

    @Override
    public void onFinish() {
    }
}
