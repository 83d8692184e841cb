package com.pelvara.oa.views;

import android.content.Context;

import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import java.io.File;

/**
 * "OK" on the question about downloading a large file over mobile data goes on to the file.
 */
public class FileDownloadConfirmListener implements MessageConfirmDialog.ConfirmDialogListener {

    private final BasicDetailModel$AttachmentNew attachment;
    private final File file;
    private final Context context;

    public FileDownloadConfirmListener(BasicDetailModel$AttachmentNew attachment, File file, Context context) {
        this.attachment = attachment;
        this.file = file;
        this.context = context;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        CustomeDetailAttachmentView.preiverFile(attachment, file, context);
    }
}
