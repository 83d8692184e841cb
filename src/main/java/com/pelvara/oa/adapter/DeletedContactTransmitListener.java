package com.pelvara.oa.adapter;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "I see" on the notice that the picked account was deleted closes the notice.
 */
public class DeletedContactTransmitListener implements ConfirmDialog2.ConfirmDialogListener {

    public DeletedContactTransmitListener(GlobalSearchTransmitAdapter adapter) {
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
    }
}
