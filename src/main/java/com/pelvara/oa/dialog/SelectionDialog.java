package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * The filter sheet of the notification lists. mode 0 (notification centre) offers
 * {@link #ALL} "全部通知", {@link #UNREAD} "未读通知" and {@link #MARK_ALL_READ} "全部标为已读";
 * mode 1 (a type list) offers ALL and UNREAD. A tap closes the sheet and calls
 * listener.onSelectionMade(choice) with one of those constants.
 */
public class SelectionDialog extends BaseDialog {

    public static final int ALL = 0;
    public static final int UNREAD = 1;
    public static final int MARK_ALL_READ = 2;

    public interface OnSelectionListener {
        void onSelectionMade(int choice);
    }

    private final OnSelectionListener listener;
    private final int mode;

    public SelectionDialog(Context context, OnSelectionListener listener, int mode) {
        super(context);
        this.listener = listener;
        this.mode = mode;
        LinearLayout panel = createPanel();
        addChoice(panel, "全部通知", ALL);
        addChoice(panel, "未读通知", UNREAD);
        if (mode == 0) {
            addChoice(panel, "全部标为已读", MARK_ALL_READ);
        }
        addOption(panel, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }

    private void addChoice(LinearLayout panel, String text, final int choice) {
        addOption(panel, 0, text, TEXT_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSelectionMade(choice);
                }
            }
        });
    }

}
