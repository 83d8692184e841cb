package com.pelvara.oa.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * A centred message with a cancel and a confirm button (ids dialog_cancel_btn and
 * dialog_confirm_btn).
 * <ul>
 * <li>(context, okListener, message, okText, cancelText): the confirm button calls
 * okListener.onButtonOkClick(this), the cancel button only closes the dialog.</li>
 * <li>(context, okListener, cancelListener, message, okText, cancelText): the cancel button calls
 * cancelListener.onButtonOkClick(this) instead of closing.</li>
 * <li>(context, operateListener, message, linkText, confirmText): a message, a link line (hidden
 * when linkText is empty) whose tap calls operateListener.onOperate(), and one confirm button that
 * closes the dialog.</li>
 * </ul>
 * An empty cancelText leaves only the confirm button. The listeners close the dialog themselves
 * (dismiss()) when they want it closed.
 */
public class MessageConfirmDialog extends BaseDialog {

    public interface ConfirmDialogListener {
        void onButtonOkClick(MessageConfirmDialog dialog);
    }

    private final ConfirmDialogListener okListener;
    private final ConfirmDialogListener cancelListener;
    private final OnOperateListener operateListener;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;

    public MessageConfirmDialog(Context context, ConfirmDialogListener listener, String message, String okText, String cancelText) {
        this(context, listener, null, message, okText, cancelText);
    }

    public MessageConfirmDialog(Context context, ConfirmDialogListener okListener, ConfirmDialogListener cancelListener,
                          String message, String okText, String cancelText) {
        super(context);
        this.okListener = okListener;
        this.cancelListener = cancelListener;
        this.operateListener = null;
        LinearLayout panel = createPanel();
        messageView = addMessage(panel, message);
        LinearLayout bar = addButtonBar(panel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton = addButton(bar, R.id.dialog_cancel_btn, cancelText, HINT_COLOR, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked();
                }
            });
        }
        confirmButton = addButton(bar, R.id.dialog_confirm_btn, TextUtils.isEmpty(okText) ? "确定" : okText, ACCENT_COLOR,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onConfirmClicked();
                    }
                });
        setPanel(panel, false);
    }

    public MessageConfirmDialog(Context context, OnOperateListener listener, String message, String linkText, String confirmText) {
        super(context);
        this.okListener = null;
        this.cancelListener = null;
        this.operateListener = listener;
        LinearLayout panel = createPanel();
        messageView = addMessage(panel, message);
        if (!TextUtils.isEmpty(linkText)) {
            TextView link = newText(linkText, 14, ACCENT_COLOR);
            link.setGravity(android.view.Gravity.CENTER);
            link.setPadding(dp(16), 0, dp(16), dp(12));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateListener != null) {
                        operateListener.onOperate();
                    }
                }
            });
            panel.addView(link, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout bar = addButtonBar(panel);
        confirmButton = addButton(bar, R.id.dialog_confirm_btn, TextUtils.isEmpty(confirmText) ? "确定" : confirmText,
                ACCENT_COLOR, dismissOnClick());
        setPanel(panel, false);
    }

    final void onConfirmClicked() {
        if (okListener != null) {
            okListener.onButtonOkClick(this);
        } else {
            dismiss();
        }
    }

    final void onCancelClicked() {
        if (cancelListener != null) {
            cancelListener.onButtonOkClick(this);
        } else {
            dismiss();
        }
    }

}
