package com.pelvara.oa;

/**
 * The leave sheet of GeneralApprovalActivity: "保存审批单" checks and sends what was filled in,
 * "不保存退出" closes, cancel stays.
 */
class ExitOptionListener implements ActionSheetDialog.ADialogListener {
    private final GeneralApprovalActivity activity;

    ExitOptionListener(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back1Click() {
        GeneralApprovalActivity.checkAndSave(activity);
    }

    @Override
    public void back2Click() {
    }

    @Override
    public void back3Click() {
        activity.finish();
    }
}
