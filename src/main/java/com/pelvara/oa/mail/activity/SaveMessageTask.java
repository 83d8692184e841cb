package com.pelvara.oa.mail.activity;

import android.os.AsyncTask;

import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.mail.Message;

/**
 * Saves the message as a draft in the background; the compose screen keeps the draft's id so a
 * later save or send replaces it.
 */
class SaveMessageTask extends AsyncTask<Void, Void, Void> {
    final MessageComposeWeiboStyle activity;

    SaveMessageTask(MessageComposeWeiboStyle activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MessagingController controller = MessagingController.getInstance(activity.getApplication());
        Message draft = controller.saveDraft(activity.mAccount, activity.createMessage(true),
                activity.mDraftId, activity.attachments.size());
        if (draft != null) {
            activity.mDraftId = controller.getId(draft);
        }
        return null;
    }
}
