/*
 * Loads one message's body and refreshes its attachment list from it. When the load callback
 * reports this message, attachments are rendered into a fresh list and swapped into the holder on
 * the UI thread, and the list is then redrawn.
 */
package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MessagingException;

import java.util.LinkedList;
import java.util.List;

class MessageListFragment$MessageListAdapter$GetMessageAttachmentsTask implements Runnable {


  MessageInfoHolder messageInfoHolder;
  final MessageListAdapter adapter;

    MessageListFragment$MessageListAdapter$GetMessageAttachmentsTask(MessageListAdapter messageListAdapter, MessageInfoHolder messageInfoHolder) {
    adapter = messageListAdapter;
    this.messageInfoHolder = messageInfoHolder;
    }

    @Override
    public void run() {

      adapter.fetchMessageBody(messageInfoHolder, new MessagingListener() {
        @Override
        public void loadMessageForViewFinished(Account account, String folder, String uid, final com.pelvara.oa.mail.mail.Message message) {
          // Callbacks for other messages are ignored; only a match for this holder's account,
          // folder and uid goes on.
          if(adapter.updateForMe(messageInfoHolder, account, folder, uid)){
            try {
              final List<MailAttachmentInfo> infos = new LinkedList<MailAttachmentInfo>();
              adapter.renderAttachments(messageInfoHolder, message, 0, message, MessagingController
                      .getInstance(PelvaraOAApplication.getContext()), null, infos);

              // The holder's list and notifyDataSetChanged must be touched on the UI thread, and
              // this callback may arrive on another thread.
              adapter.fragment.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // When rendering finds no attachments, the holder keeps its now emptied list and
                  // the list is not redrawn.
                  messageInfoHolder.attachments.clear();
                  if(infos.size() > 0){
                    messageInfoHolder.attachments = infos;
                    adapter.fragment.mAdapter.notifyDataSetChanged();
                  }
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });

    }

  /**
   * 获取标签的值
   */
    public String getTag() {
      // Joins account UUID and uid with an underscore, so UUID u1 and uid 42 give u1_42.
      return messageInfoHolder.accountUuid + "_" + messageInfoHolder.uid;
    }

}
