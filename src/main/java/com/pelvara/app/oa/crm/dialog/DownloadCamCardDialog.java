/*
 * Asks the user to confirm downloading a card-scanning app in a centered dialog. Confirm calls
 * CrmUtils.downloadCamCard and then closes; cancel just closes.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

public class DownloadCamCardDialog extends Dialog {

    public DownloadCamCardDialog(Activity activity) {
        super(activity, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_download_camcard);
        Window window = getWindow();
        // Zero clears the window animation, so the dialog appears with no transition.
        window.setWindowAnimations(0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // The width is 70% of the screen width, truncated: a 1080 px screen gives a 756 px dialog.
        wl.width = (int) (Utils.getScreenWidth(getContext()) * 0.7);
        window.setAttributes(wl);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed only after the download call returns.
                CrmUtils.downloadCamCard();
                dismiss();
            }
        });

    }
}
