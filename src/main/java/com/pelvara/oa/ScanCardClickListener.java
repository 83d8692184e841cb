package com.pelvara.oa;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvara.oa.crm.controller.LocalRecognitionController;

/**
 * "拍摄名片" in the add menu of the contact list (CrmFragmentActivity): hands over to the card
 * recognition app when one is installed; otherwise says so and opens the new contact form.
 */
class ScanCardClickListener implements View.OnClickListener {
    private final CrmFragmentActivity activity;
    private final PopupWindow popup;

    ScanCardClickListener(CrmFragmentActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        if (new LocalRecognitionController(activity).isAppInstalled()) {
            activity.startActivity(new Intent(LocalRecognitionController.ACTION_RECOGNIZE_CARD));
        } else {
            ApiResults.toast(activity, "未安装名片识别应用");
            activity.startActivity(CrmContactActivity.createIntent(activity));
        }
    }
}
