package com.pelvara.oa.mail.activity;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.sdk.log.AppLogger;

/**
 * Hears the source message of a reply, forward or draft edit load and hands it to the compose
 * screen; it also follows the source message when the server gives it a new uid.
 */
class Listener extends MessagingListener {
    final MessageComposeWeiboStyle activity;

    Listener(MessageComposeWeiboStyle activity) {
        this.activity = activity;
    }

    @Override
    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid,
            final Message message) {
        if (activity.mMessageReference == null || !uid.equals(activity.mMessageReference.uid)) {
            return;
        }
        activity.mSourceMessage = message;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.processSourceMessage(message);
            }
        });
    }

    @Override
    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
        AppLogger.error("MicroMail", "Unable to load source message " + uid, t);
    }

    @Override
    public void messageUidChanged(Account account, String folder, String oldUid, String newUid) {
        if (activity.mMessageReference != null && account.getUuid().equals(activity.mMessageReference.accountUuid)
                && folder.equals(activity.mMessageReference.folderName)
                && oldUid.equals(activity.mMessageReference.uid)) {
            activity.mMessageReference.uid = newUid;
        }
    }
}
