/*
 * Builds a bottom sheet with a delete row and a cancel row; only delete reaches the caller,
 * through the listener passed to the constructor.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * The "more" sheet of a work item detail: "删除" and "取消". Delete closes the sheet and calls
 * listener.onDeleteClick().
 */
public class MoreActionDialog extends BaseDialog {

    public interface OnMoreActionListener {
        void onDeleteClick();
    }

    public MoreActionDialog(Context context, final OnMoreActionListener listener) {
        super(context);
        LinearLayout panel = createPanel();
        addOption(panel, R.id.dialog_confirm_btn, "删除", WARN_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the callback runs, so the listener need not dismiss it;
                // with a null listener delete just closes the sheet.
                dismiss();
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        addOption(panel, R.id.dialog_cancel_btn, "取消", TEXT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }
}
