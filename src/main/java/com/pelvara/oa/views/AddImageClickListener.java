package com.pelvara.oa.views;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "Yes" of the delete question of an approval flow row removes the row (system flows offer no
 * "yes").
 */
public class AddImageClickListener implements MessageConfirmDialog.ConfirmDialogListener {

    private final ApprovalFlowItemView view;

    public AddImageClickListener(ApprovalFlowItemView view) {
        this.view = view;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        if (!view.isSystemFlow) {
            view.onItemRemoved();
        }
    }
}
