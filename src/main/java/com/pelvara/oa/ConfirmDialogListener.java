package com.pelvara.oa;

import org.json.JSONException;

/**
 * The leave sheet of GeneralCreateAddOneActivity: "保存审批单" saves the record as a draft (status
 * "0"), "不保存退出" closes the screen, cancel stays.
 */
class ConfirmDialogListener implements ActionSheetDialog.ADialogListener {
    private final GeneralCreateAddOneActivity activity;

    ConfirmDialogListener(GeneralCreateAddOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void back1Click() {
        try {
            activity.submitRecord("0");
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
