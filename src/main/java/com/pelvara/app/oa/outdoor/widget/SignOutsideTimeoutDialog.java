/*
 * Shows a centered, full-width confirm dialog that says the outside sign-in is late, built on a
 * shared confirm/cancel layout. Confirm passes the clicked view to the listener given in the
 * constructor and leaves dismissal to that listener, while cancel dismisses the dialog here.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class SignOutsideTimeoutDialog extends Dialog implements View.OnClickListener {

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    /**
     * The listener is stored for later and not checked; it is used only when confirm is clicked.
     */
    public SignOutsideTimeoutDialog(Context context, OnItemClickListener itemClickListener) {
        super(context, R.style.Theme_at_her);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_reconfirm_dialog_layout);
        // The window exists once setContentView has run, so the animation and layout attributes
        // set here take effect on this dialog.
        Window window = getWindow();

        window.setWindowAnimations(R.style.Theme_animation);// 添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;  // 改变整个dialog的宽度
        window.setAttributes(wl);

        TextView toEnroll = findViewById(R.id.task_reconfirm_confirm);
        // The layout's text sizes and colors are replaced here: 18 for the buttons and 14 for the
        // title.
        applyTextSize(toEnroll, 18);
        applyTextColor(toEnroll, 0xff000000);
        toEnroll.setOnClickListener(this);

        TextView toCancle = findViewById(R.id.task_reconfirm_cancle);
        applyTextSize(toCancle, 18);
        applyTextColor(toCancle, 0xff000000);
        toCancle.setOnClickListener(this);

        TextView textView = findViewById(R.id.task_reconfirm_title);
        textView.setText(R.string.sign_outside_out_time);
        applyTextSize(textView, 14);
        applyTextColor(textView, getContext().getResources().getColor(R.color.color_333333));
        textView.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void applyTextColor(TextView textView, int textColor) {
        textView.setTextColor(textColor);
    }

    private void applyTextSize(TextView textView, int textSize) {
        textView.setTextSize(textSize);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id because this one listener serves both buttons; confirm
        // does not dismiss the dialog.
        if (v.getId() == R.id.task_reconfirm_confirm) {
            itemClickListener.onItemClick(v);

        } else if (v.getId() == R.id.task_reconfirm_cancle) {
            dismiss();

        }
    }

}
