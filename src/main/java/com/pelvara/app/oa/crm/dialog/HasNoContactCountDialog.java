/*
 * Shows a centred notice dialog, 70% of the screen wide, whose single confirm button dismisses it;
 * nothing is reported back to the caller.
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
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * Tells that no clue contacts are left to use; the only button closes it.
 */
public class HasNoContactCountDialog extends Dialog {

    public HasNoContactCountDialog(Activity activity) {
        super(activity, R.style.CustomerDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_no_contact_count);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // Example: a 1080 px wide screen gives 756 px, and the cast drops any fraction.
        wl.width = (int) (Utils.getScreenWidth(getContext()) * 0.7);
        window.setAttributes(wl);
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }
}
