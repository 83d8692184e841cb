package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "确认" of dissolving the department on DepartmentInfoActivity: it is deleted on the server.
 */
class DissolveDepartmentConfirmListener implements MessageConfirmDialog.ConfirmDialogListener {
    private final DepartmentInfoActivity activity;

    DissolveDepartmentConfirmListener(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        DepartmentInfoActivity.dissolveDepartment(activity);
    }
}
