/*
 * Builds a two-button confirm dialog whose message and confirm label come from setMode, so one
 * instance can be reused for delete, start or pause. Both buttons share onClick, which routes by
 * the current mode; the listener tells the buttons apart by view id and closes the dialog itself.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Asks to confirm a task change: mode 0 delete, 1 start, 2 pause. The buttons (dialog_cancel_btn,
 * dialog_confirm_btn) go to {@link TaskStatusListener#onTaskDeleteItemClick} in mode 0 and to
 * {@link TaskStatusListener#onStatusDialogClick} otherwise. setMode switches the text for reuse.
 */
public class TaskReconfirmDialog extends BaseDialog implements View.OnClickListener {

    private final TaskStatusListener listener;
    private final LinearLayout panel;
    private final TextView messageView;
    private final TextView confirmView;
    private int mode;

    public TaskReconfirmDialog(Context context, TaskStatusListener listener, int mode) {
        super(context);
        this.listener = listener;
        panel = createPanel();
        // The message starts empty and gets its text from setMode at the end of the constructor,
        // once both views exist.
        messageView = addMessage(panel, "");
        LinearLayout bar = addButtonBar(panel);
        addButton(bar, R.id.dialog_cancel_btn, "取消", HINT_COLOR, this);
        confirmView = addButton(bar, R.id.dialog_confirm_btn, "确定", ACCENT_COLOR, this);
        setPanel(panel, false);
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                messageView.setText("确定删除该任务？");
                confirmView.setText("删除");
                confirmView.setTextColor(WARN_COLOR);
                break;
            case 1:
                messageView.setText("确定开始该任务？");
                confirmView.setText("开始");
                confirmView.setTextColor(ACCENT_COLOR);
                break;
            // Any mode other than 0 or 1 shows the pause text, so mode 2 and unknown values look
            // the same.
            default:
                messageView.setText("确定暂停该任务？");
                confirmView.setText("暂停");
                confirmView.setTextColor(ACCENT_COLOR);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
        } else if (mode == 0) {
            listener.onTaskDeleteItemClick(v);
        } else {
            // The panel passed here is the dialog's content root, given as the listener's dialog
            // argument.
            listener.onStatusDialogClick(v, panel);
        }
    }
}
