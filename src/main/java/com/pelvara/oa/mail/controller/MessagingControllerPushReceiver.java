/*
 * Passes push events for one account to MessagingController: arriving messages and sync requests
 * go to the controller with the stored account, and push errors are only logged.
 */
package com.pelvara.oa.mail.controller;

import android.app.Application;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.PushReceiver;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.List;

/**
 * Hands pushed messages of an account to the controller.
 */
public class MessagingControllerPushReceiver implements PushReceiver {
    final Account account;
    final MessagingController controller;
    final Application mApplication;

    public MessagingControllerPushReceiver(Application application, Account nAccount,
            MessagingController nController) {
        account = nAccount;
        controller = nController;
        mApplication = application;
    }

    @Override
    public void messagesArrived(Folder folder, List<Message> messages) {
        controller.messagesArrived(account, folder, messages, false);
    }

    @Override
    public void syncFolder(Folder folder) {
        // Names the folder by its name.
        controller.synchronizeMailbox(account, folder.getName(), null, null);
    }

    @Override
    public void pushError(String errorMessage, Exception e) {
        // The error is logged with the account description; nothing is retried here.
        AppLogger.error("ExampleMail", "Push error for " + account.getDescription() + ": " + errorMessage, e);
    }
}
