/*
 * Lets the user pick local or cloud card recognition and choose whether to be asked again, reports
 * both to the listener, and then closes. The ask flag is whatever the checkbox holds at the moment
 * an option is tapped.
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
 * 选择名片识别类型的弹窗
 */

public class SelectRecognizeTypeDialog extends Dialog {

    private OnTypeSelectedListener listener;
    /**
     * Only changes the hint text under the local option. Both options stay selectable either way.
     */
    private boolean localInstalled;
    private CheckBox askCheckBox;

    public interface OnTypeSelectedListener {
        /**
         *
         * @param type 1-本地OCR识别，2-云端识别
         * @param ask 是否每次都询问
         */
        void onTypeSelected(int type, boolean ask);
    }

    public SelectRecognizeTypeDialog(Context context, boolean localInstalled) {
        super(context, R.style.CustomerDialog);
        this.localInstalled = localInstalled;
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crm_select_recognize_type);
        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // The width is 80% of the screen width, so a 1080 px screen gives 864 px.
        wl.width = (int) (Utils.getScreenWidth(getContext()) * 0.8);
        window.setAttributes(wl);

        askCheckBox = findViewById(R.id.checkbox_ask);
        // Tapping anywhere on the ask row flips the checkbox, not just the box itself.
        findViewById(R.id.layout_ask).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                askCheckBox.toggle();
            }
        });
        if (this.localInstalled) {
            TextView textView = findViewById(R.id.tv_hint_local);
            textView.setText("需要安装第三方APP（已安装）");
        }
        findViewById(R.id.layout_local).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
               // With no listener set the choice is dropped, but the dialog still closes.
               if (listener != null) {
                   listener.onTypeSelected(1, askCheckBox.isChecked());
               }
                dismiss();
            }
        });
        findViewById(R.id.layout_web).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reports type 2 with the current ask state, then closes the same way as the local
                // option.
                if (listener != null) {
                    listener.onTypeSelected(2, askCheckBox.isChecked());
                }
                dismiss();
            }
        });
    }
}
