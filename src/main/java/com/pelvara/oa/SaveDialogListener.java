package com.pelvara.oa;

import org.json.JSONException;

/**
 * The leave sheet of GeneralApprovalCreateActivity: "保存审批单" saves the form as a draft (status
 * "0"), "不保存退出" closes it, cancel stays.
 */
class SaveDialogListener implements ActionSheetDialog.ADialogListener {
    private final GeneralApprovalCreateActivity activity;

    SaveDialogListener(GeneralApprovalCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back1Click() {
        try {
            activity.submitApproval("0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void back2Click() {
    }

    @Override
    public void back3Click() {
        activity.finish();
    }
}
