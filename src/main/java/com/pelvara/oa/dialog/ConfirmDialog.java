package com.pelvara.oa.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Two forms:
 * <ul>
 * <li>(context, listener, title, message, confirmText, cancelText): a centred box with title,
 * message and cancel/confirm buttons;</li>
 * <li>(context, title, listener): a bottom sheet naming the item (title), one red action (default
 * "删除", changed with setConfirmText after show()) and a cancel row.</li>
 * </ul>
 * The action/confirm button calls listener.onConfirm(this) and then closes the dialog; cancel only
 * closes it.
 */
public class ConfirmDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm(ConfirmDialog dialog);
    }

    private final OnConfirmListener listener;
    private TextView confirmView;
    private TextView titleView;

    public ConfirmDialog(Context context, OnConfirmListener listener, String title, String message,
                         String confirmText, String cancelText) {
        super(context);
        this.listener = listener;
        LinearLayout panel = createPanel();
        if (!TextUtils.isEmpty(title)) {
            titleView = addTitle(panel, title);
        }
        addMessage(panel, message);
        LinearLayout bar = addButtonBar(panel);
        addButton(bar, R.id.dialog_cancel_btn, TextUtils.isEmpty(cancelText) ? "取消" : cancelText, HINT_COLOR, dismissOnClick());
        confirmView = addButton(bar, R.id.dialog_confirm_btn, TextUtils.isEmpty(confirmText) ? "确定" : confirmText,
                ACCENT_COLOR, new ConfirmClick());
        setPanel(panel, false);
    }

    public ConfirmDialog(Context context, String title, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout panel = createPanel();
        if (!TextUtils.isEmpty(title)) {
            titleView = newText(title, 13, HINT_COLOR);
            titleView.setGravity(android.view.Gravity.CENTER);
            titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
            panel.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        confirmView = addOption(panel, R.id.dialog_confirm_btn, "删除", WARN_COLOR, new ConfirmClick());
        addOption(panel, R.id.dialog_cancel_btn, "取消", TEXT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }

    public void setConfirmText(CharSequence text) {
        confirmView.setText(text);
    }

    private final class ConfirmClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                listener.onConfirm(ConfirmDialog.this);
            }
        }
    }
}
