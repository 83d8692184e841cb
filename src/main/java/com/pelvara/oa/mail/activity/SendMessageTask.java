package com.pelvara.oa.mail.activity;

import android.os.AsyncTask;

import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.internet.MimeMessage;
import com.pelvara.oa.sdk.log.AppLogger;

/**
 * Builds the message and hands it to the controller to send. An edited draft is sent under its
 * uid, so the stored draft is replaced instead of kept.
 */
class SendMessageTask extends AsyncTask<Void, Void, Void> {
    final MessageComposeWeiboStyle activity;

    SendMessageTask(MessageComposeWeiboStyle activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MimeMessage message = activity.createMessage(false);
        if (activity.mDraftId != -1) {
            try {
                message.setUid(activity.mAccount.getLocalStore()
                        .getFolder(activity.mAccount.getDraftsFolderName()).getMessageUidById(activity.mDraftId));
            } catch (MessagingException e) {
                AppLogger.error("MicroMail", "Unable to find the draft being sent", e);
            }
        }
        MessagingController.getInstance(activity.getApplication()).sendMessage(activity.mAccount, message, null);
        return null;
    }

    /**
     * Tells the user through the compose handler, which outlives the closed screen.
     */
    @Override
    protected void onPostExecute(Void result) {
        MessageComposeWeiboStyle.mHandler.sendEmptyMessage(5);
    }
}
