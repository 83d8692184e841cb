/*
 * Listens for offline-download broadcasts and refreshes the attachments of the message shown in
 * BubbleMessageView. An intent must match, in order, the action, the account email, the folder
 * name and the local message id. A mismatch returns quietly; a full match passes the broadcast's
 * attachment id to singleMessageView.
 */
package com.pelvara.oa.mail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.utils.QdLogger;

class OfflineDownloadReceive extends BroadcastReceiver {

    final BubbleMessageView view;

    OfflineDownloadReceive(BubbleMessageView view) {
        this.view = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent && intent.getAction().equals("com.qiduo.mail.offlinedownload.receiver")) {
            String email = intent.getExtras().getString("EmailKey");
            String folderName = intent.getExtras().getString("FolderName");
            long messageId = intent.getExtras().getLong("MessageID");

            // mAccount is static on BubbleMessageView; broadcasts for other accounts are ignored.
            if (!BubbleMessageView.mAccount.getEmail().equals(email)) {
                return;
            }

            if (!view.mHolder.getName().equals(folderName)) {
                return;
            }

            // The cast needs mMessage to be a LocalMessage. A failed cast or a refresh error is
            // logged at verbose level instead of being thrown.
            try {
                if (((LocalMessage) view.mMessage).getId() != messageId) {
                    return;
                }
                long attachmentId = intent.getExtras().getLong("AttachmentID");
                view.singleMessageView.refreshAttachmentsOfMessage(attachmentId);
            } catch (Exception e) {
                QdLogger.v("BubbleMessageView", "offline download onreceive exception : " + e);
            }

        }

    }
}
