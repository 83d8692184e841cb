package com.pelvara.oa.views;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "Yes" of the delete question of an approval flow row removes the row (system flows offer no
 * "yes").
 */
public class AddImageClickListener implements ConfirmDialog2.ConfirmDialogListener {

    private final ApprovalFlowItemView view;

    public AddImageClickListener(ApprovalFlowItemView view) {
        this.view = view;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        if (!view.isSystemFlow) {
            view.onItemRemoved();
        }
    }
}
