/*
 * A centred confirmation dialog that names the new owner and has a check box whose state is passed
 * to the callback on confirm. Cancel and confirm both close the dialog, but only confirm calls the
 * callback.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * Confirms handing a customer to a new owner; the check box keeps the current owner on as a joint
 * follower.
 */
public class ChangeCustomerOwnerDialog extends Dialog {

    public interface OnConfirmCallBack {
        void onConfirm(boolean addToJoint);
    }

    private final String ownerName;
    private final OnConfirmCallBack callBack;

    public ChangeCustomerOwnerDialog(Context context, String ownerName, OnConfirmCallBack callBack) {
        super(context, R.style.CustomerDialog);
        this.ownerName = ownerName;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_change_owner);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // The dialog is 80% of the screen width. Example: a 1080 px screen gives 864 px.
        wl.width = (int) (Utils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(wl);
        ((TextView) findViewById(R.id.tv_content)).setText("确定将客户转给" + ownerName + "吗？");
        // Declared final so the confirm listener can read its checked state at the moment of the
        // tap.
        final CheckBox addToJointBox = findViewById(R.id.cb_add_joint);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_confirm).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismisses first, so the callback runs while the dialog is already closing.
                dismiss();
                // With a null callback, confirm only closes the dialog.
                if (callBack != null) {
                    callBack.onConfirm(addToJointBox.isChecked());
                }
            }
        });
    }
}
