package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "确认" of dissolving the department on DepartmentInfoActivity: it is deleted on the server.
 */
class DissolveDepartmentConfirmListener implements ConfirmDialog2.ConfirmDialogListener {
    private final DepartmentInfoActivity activity;

    DissolveDepartmentConfirmListener(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        DepartmentInfoActivity.access$8400(activity);
    }
}
