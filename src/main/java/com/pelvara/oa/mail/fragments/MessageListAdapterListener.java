/*
 * Receives account and folder events from the mail controller and applies them to the message list
 * adapter and its fragment. Callbacks that change the list first check updateForMe, so events for
 * other accounts or folders are dropped. While the fragment is in expand mode, sync results are
 * queued in addOrUpdateMessages and applied together when the sync finishes; while switching to
 * edit mode, added messages go to cacheSyncMessages instead. View work is posted to the UI thread
 * as small runnables. The fragment's retryTimes counter, reset to 3 on finish or final failure,
 * limits how often a failed sync is restarted.
 */
package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.activity.ActivityListener;
import com.pelvara.oa.mail.activity.FolderInfoHolder;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.sdk.log.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MessageListAdapterListener extends ActivityListener {

    /**
     * Back-reference through which every callback reaches the fragment, its handler and the shared
     * message list.
     */
    final MessageListAdapter adapter;

    MessageListAdapterListener(MessageListAdapter o) {
        this.adapter = o;
    }

    @Override
    public void refreshUI(Account account, String folder) {
        AppLogger.log("test", "refreshUI");
        if (adapter.updateForMe(account, folder)) {
            adapter.fragment.getMessageAttachmentsTasks.clear();
            adapter.fragment.mController.listLocalMessages(adapter.fragment.mActivity.mAccount, adapter.fragment.mActivity.mFolderName, adapter.mListener);
        }
    }

    @Override
    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
        MessageInfoHolder holder = adapter.fragment.mAdapter.getMessageInfoHolder(message);
        if (holder != null) {
            holder.attachmentSizeChanged(adapter.fragment.mActivity.mAccount, part);
        }
    }

    @Override
    public void synchronizeMailboxStarted(Account account, String folder) {
        AppLogger.log("test", "synchronizeMailboxStarted");
        if (adapter.updateForMe(account, folder)) {
            // An empty list shows the main progress indicator. A non-empty one calls
            // loadingEverlope instead.
            if (adapter.fragment.mAdapter.messages.size() == 0) {
                adapter.fragment.mHandler.progress(true);
            } else {
                adapter.fragment.mHandler.loadingEverlope();
            }
            adapter.fragment.mHandler.folderLoading(folder, true);
            // Each attempt uses up one retry. Starting from 3, successive starts bring the counter
            // to 2, 1 and 0, so the third consecutive failure sees 0 and gives up instead of
            // retrying.
            adapter.fragment.retryTimes--;
        }
        super.synchronizeMailboxStarted(account, folder);
    }

    @Override
    public void synchronizeMailboxFinished(Account account, String folder,
                                           int totalMessagesInMailbox, int numNewMessages) {
        AppLogger.log("test", "synchronizeMailboxFinished");
        // Cleared for any account or folder, before the folder check, so later added messages stop
        // going to cacheSyncMessages.
        adapter.fragment.blChangeModeFromNormalToEdit = false;
        if (adapter.updateForMe(account, folder)) {
            adapter.fragment.mHandler.folderLoading(folder, false);
            // Messages queued during expand mode are applied in one batch, and the queue is
            // cleared afterwards so they are not applied twice. Only when nothing was queued does
            // this method itself stop progress and sort.
            if (adapter.fragment.addOrUpdateMessages.size() > 0) {
                adapter.addOrUpdateMessages(account, folder, adapter.fragment.addOrUpdateMessages, true);
                adapter.fragment.addOrUpdateMessages.clear();
            } else {
                adapter.fragment.mHandler.progress(false);
                adapter.fragment.mHandler.sortMessages();
            }
            // A load-more that leaves the list exactly as large as the mailbox count means nothing
            // more is available, so the user is told.
            if ((adapter.fragment.mAdapter.messages.size() == totalMessagesInMailbox) && adapter.fragment.blLoadMore) {
                adapter.fragment.mHandler.noMoreRemind();
            }
            if (adapter.fragment.blLoadMore) {
                adapter.fragment.blLoadMore = false;
            }
        }
        // Reset for any account or folder, so the next sync starts with three attempts.
        adapter.fragment.retryTimes = 3;
        super.synchronizeMailboxFinished(account, folder, totalMessagesInMailbox, numNewMessages);
    }

    @Override
    public void synchronizeMailboxFailed(Account account, String folder,
                                         String message) {
        AppLogger.log("test", "synchronizeMailboxFailed");
        adapter.fragment.blChangeModeFromNormalToEdit = false;
        if (adapter.updateForMe(account, folder)) {
            // Without a network no retry is tried. The no-network toast is shown and the failure
            // is closed out below.
            if (!Util.isNetworkAvailable(PelvaraOAApplication.getContext())) {
                adapter.fragment.mActivity.runOnUiThread(new ToastNetworkRunnable(this));
            } else {
                if (adapter.fragment.retryTimes > 0) {
                    // retry while attempts remain
                    adapter.fragment.mHandler.folderLoading(folder, false);
                    // The retry paths return early, so the base class is told of the failure here
                    // and not again at the end.
                    super.synchronizeMailboxFailed(account, folder, message);
                    // A failed load-more is retried as a load-more. Otherwise the whole folder is
                    // checked again.
                    if (adapter.fragment.blLoadMore) {
                        adapter.fragment.loadMoreMessage();
                        return;
                    } else {
                        adapter.fragment.checkMail(account, folder);
                        return;
                    }
                } else {
                    adapter.fragment.mActivity.runOnUiThread(new ToastFailedRunnable(this));
                }
            }
            // On final failure, progress stops, the shown messages are sorted, folder loading and
            // load-more state are cleared, and three attempts are restored.
            adapter.fragment.mHandler.progress(false);
            adapter.fragment.mHandler.sortMessages();
            adapter.fragment.mHandler.folderLoading(folder, false);
            if (adapter.fragment.blLoadMore)
                adapter.fragment.blLoadMore = false;
            adapter.fragment.retryTimes = 3;
        }
        super.synchronizeMailboxFailed(account, folder, message);
    }

    @Override
    public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder,
                                                     Message message) {
        AppLogger.log("test", "synchronizeMailboxAddOrUpdateMessage");
        // Routing follows the fragment's mode. While changing to edit mode, messages wait in
        // cacheSyncMessages for a later merge. In expand mode they wait in addOrUpdateMessages for
        // the end of the sync. Otherwise they go straight into the adapter.
        if (adapter.updateForMe(account, folder)) {
            adapter.fragment.mHandler.loadingBody();
            if (adapter.fragment.blChangeModeFromNormalToEdit) {
                adapter.fragment.cacheSyncMessages.add(message);
            } else if (!adapter.fragment.blExpandMode) {
                adapter.addOrUpdateMessage(account, folder, message, true);
            } else {
                adapter.fragment.addOrUpdateMessages.add(message);
            }
        }
    }

    @Override
    public void synchronizeMailboxFlags(Account account, String folder, Message message) {
        AppLogger.log("test", "synchronizeMailboxFlags");
        // Uses the same routing as added messages, but without the edit-mode buffer.
        if (adapter.updateForMe(account, folder)) {
            if (!adapter.fragment.blExpandMode) {
                adapter.addOrUpdateMessage(account, folder, message, true);
            } else {
                adapter.fragment.addOrUpdateMessages.add(message);
            }
        }
    }

    @Override
    public void synchronizeMessageEnvelopeFinished(Account account, String folder, Message message) {
        AppLogger.log("test", "synchronizeMessageEnvelopeFinished");
        if (adapter.updateForMe(account, folder)) {
            // In expand mode nothing is done for this event, and the message is not queued.
            if (!adapter.fragment.blExpandMode) {
                adapter.addOrUpdateMessage(account, folder, message, true);
            }
        }

    }

    @Override
    public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
        AppLogger.log("test", "synchronizeMailboxRemovedMessage");
        if (adapter.updateForMe(account, folder)) {
            // The adapter's lookup finds the list entry, and that entry's attachment task is then
            // cancelled by account uuid and uid.
            MessageInfoHolder m = adapter.getMessageInfoHolder(message);
            if (m != null) {
                adapter.removeMessages(Collections.singletonList(m));
                adapter.removeAttachmentTask(account.getUuid(), m.uid);
            }
        }
    }

    @Override
    public void listLocalMessagesStarted(Account account, String folder) {
        AppLogger.log("test", "listLocalMessagesStarted");
        if (adapter.updateForMe(account, folder)) {
            // Folder loading state is only touched when a folder name is given.
            if (folder != null) {
                adapter.fragment.mHandler.folderLoading(folder, true);
            }
        }
    }

    @Override
    public void listLocalMessagesFailed(Account account, String folder,
                                        String message) {
        AppLogger.log("test", "listLocalMessagesFailed");
        if (adapter.updateForMe(account, folder)) {
            adapter.fragment.mHandler.sortMessages();
            adapter.fragment.mHandler.progress(false);
            if (folder != null) {
                adapter.fragment.mHandler.folderLoading(folder, false);
            }
        }
    }

    @Override
    public void listLocalMessagesFinished(Account account, String folder) {
        AppLogger.log("test", "listLocalMessagesFinished");
        if (adapter.updateForMe(account, folder)) {
            adapter.fragment.mHandler.progress(false);
            adapter.fragment.mHandler.sortMessages();
            if (folder != null) {
                adapter.fragment.mHandler.folderLoading(folder, false);
            }

        }
    }

    @Override
    public void loadMessageForViewFinished(Account account, String folder, String messageUid, Message message) {
        AppLogger.log("test", "loadMessageForViewFinished");
        // The holder, folder and account are looked up before the folder check. The folder's own
        // account is used to build the FolderInfoHolder for population.
        MessageInfoHolder m = adapter.fragment.mAdapter.getMessageInfoHolder(message);
        Folder local_folder = message.getFolder();
        Account local_account = local_folder.getAccount();
        if (adapter.updateForMe(account, folder)) {
            if (m == null) {
                // A message not yet in the list gets a fresh holder, which this method populates
                // but does not add to the adapter.
                m = new MessageInfoHolder();
            }
            // Replaced, not cleared: the UI thread may be drawing the old list.
            m.attachments = new ArrayList<MailAttachmentInfo>();
            // Any pending attachment task for the holder is cancelled before it is repopulated
            // from the loaded message.
            adapter.removeAttachmentTask(m.accountUuid, m.uid);
            adapter.fragment.mMessageHelper.populateForMessageList(m, message,
                    new FolderInfoHolder(PelvaraOAApplication.getContext(), local_folder, local_account), local_account);
            // Population runs on the calling thread, and only the redraw is posted to the UI
            // thread.
            adapter.fragment.mActivity.runOnUiThread(new NotifyDataSetChangedRunnable(this));
        }
    }

    @Override
    public void attachmentOfMessageUpdated(Account account, String folder, String messageUid, Message message, List<MailAttachmentInfo> attachments) {
        if (adapter.updateForMe(account, folder)) {
            MessageInfoHolder m = adapter.fragment.mAdapter.getMessageInfoHolder(message);
            // The entry is checked here and again in the runnable, since it may be removed before
            // the UI thread runs.
            if (m != null) {
                adapter.fragment.mActivity.runOnUiThread(new AttachmentUpdateRunnable(this, message, attachments));
            }
        }

    }

    @Override
    public void loadMessageForViewFailed(Account account, String folder, String messageUid, Throwable t) {
    }

    @Override
    public void listLocalMessagesRemoveMessage(Account account, String folder,
                                               Message message) {
        if (adapter.updateForMe(account, folder)) {
            MessageInfoHolder m = adapter.getMessageInfoHolder(message);
            if (m != null) {
                adapter.removeMessages(Collections.singletonList(m));
                adapter.removeAttachmentTask(account.getUuid(),
                        m.uid);
            }
        }
    }

    @Override
    public void listLocalMessagesAddMessages(Account account, String folder,
                                             List<Message> messages) {
        if (adapter.updateForMe(account, folder)) {
            // Local listing passes false as the last argument, where sync callbacks pass true.
            adapter.addOrUpdateMessages(account, folder, messages, false);
        }
    }

    @Override
    public void listLocalMessagesUpdateMessage(Account account, String folder,
                                               Message message) {
        if (adapter.updateForMe(account, folder)) {
            adapter.addOrUpdateMessage(account, folder, message, false);
        }
    }

    @Override
    public void messageUidChanged(Account account, String folder, String oldUid,
                                  String newUid) {
        if (adapter.updateForMe(account, folder)) {
            // Uids are rewritten under the list's lock, and every entry with the old uid is
            // changed before the redraw is posted.
            synchronized (adapter.fragment.mAdapter.messages) {
                for (MessageInfoHolder entry : adapter.fragment.mAdapter.messages) {
                    if (entry.message.getUid()
                            .equals(oldUid)) {
                        entry.message.setUid(newUid);
                    }
                }
            }
            adapter.fragment.mActivity.runOnUiThread(new NotifyRunnable(this));
        }
    }
    @Override
    public void messageFlagChanged(Account account, String folder, Message message) {
        if (adapter.updateForMe(account, folder)) {
            // Unlike the sync flag callback, this applies immediately even in expand mode.
            adapter.addOrUpdateMessage(account, folder, message, false);
        }
    }

    @Override
    public void messageDeleted(Account account, String folder, Message message) {
        if (adapter.updateForMe(account, folder)) {
            MessageInfoHolder m = adapter.getMessageInfoHolder(message);
            // Unlike the other removals, no attachment task is cancelled here.
            if (m != null) {
                adapter.removeMessages(Collections.singletonList(m));
            }
        }
    }
}
