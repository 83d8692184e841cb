package com.pelvara.oa.adapter;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "I see" on the notice that the picked account was deleted closes the notice.
 */
public class DeletedContactTransmitListener implements MessageConfirmDialog.ConfirmDialogListener {

    public DeletedContactTransmitListener(GlobalSearchTransmitAdapter adapter) {
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
    }
}
