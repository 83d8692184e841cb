package com.pelvara.oa.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Main-thread updates of a {@link FreeUserTipDialog}: {@link #MSG_NOTICE_SENT} (the admin was
 * told: toast and close), {@link #MSG_BUY_APPLIED} (purchase applied: the buy button turns into a
 * disabled "已申请" and the tip line shows), {@link #MSG_FAILED} (toast of obj, the server's
 * message).
 */
public class FreeUserTipDialogHandler extends Handler {

    public static final int MSG_NOTICE_SENT = 1;
    public static final int MSG_BUY_APPLIED = 2;
    public static final int MSG_FAILED = 3;

    private final FreeUserTipDialog dialog;

    public FreeUserTipDialogHandler(FreeUserTipDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NOTICE_SENT:
                Toast.makeText(dialog.getContext(), "已通知管理员", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            case MSG_BUY_APPLIED:
                if (dialog.buyButton != null) {
                    dialog.buyButton.setText("已申请");
                    dialog.buyButton.setEnabled(false);
                }
                if (dialog.tipTextView != null) {
                    dialog.tipTextView.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_FAILED:
                String text = msg.obj == null ? "操作失败，请稍后重试" : msg.obj.toString();
                Toast.makeText(dialog.getContext(), text, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
