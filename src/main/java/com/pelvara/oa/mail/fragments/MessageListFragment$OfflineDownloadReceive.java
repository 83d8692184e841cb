/*
 * Receives broadcasts saying that a message was downloaded for offline use. It redraws the list
 * when that message belongs to the shown account and folder and sits on screen. Matching uses the
 * email and folder name extras, then the message id among the visible rows.
 */
package com.pelvara.oa.mail.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.view.QiduoListView;

/**
 * Implement Offline download Receive
 *
 */
class MessageListFragment$OfflineDownloadReceive extends BroadcastReceiver {

  final MessageListFragment fragment;

    MessageListFragment$OfflineDownloadReceive(MessageListFragment messageListFragment) {
      fragment = messageListFragment;
    }

    @Override
    public void onReceive(Context c, Intent i) {

      // Only the offline download action is handled.
      if (i != null && i.getAction()
              .equals("com.qiduo.mail.offlinedownload.receiver")) {

        String emailKey = i.getExtras().getString("EmailKey");
        String folderKey = i.getExtras().getString("FolderName");
        if (fragment.mActivity.mAccount.getEmail().equals(emailKey) &&
                fragment.mActivity.mFolderName.equals(folderKey)) {
          MessageInfoHolder messageInfoHolder = null;

          int firstVisiblePos = fragment.mListView.getFirstVisiblePosition();
          int lastVisiblePos = fragment.mListView.getLastVisiblePosition();
          long messageID = i.getExtras().getLong("MessageID");
          // The scan starts one row above the first visible one, clamped at zero, so first visible
          // 5 scans from 4 and first visible 0 scans from 0.
          if (firstVisiblePos - 1 < 0) {
            firstVisiblePos = 0;
          } else {
            firstVisiblePos--;
          }
          // A -1 position from the list skips the scan.
          if (firstVisiblePos != -1 && lastVisiblePos != -1) {
            for (int j = firstVisiblePos; j <= lastVisiblePos; j++) {
              try {
                // A row that fails to cast or load is logged and the scan moves on.
                messageInfoHolder = (MessageInfoHolder) ((QiduoListView.QiduoListItem) fragment.mAdapter.getItem(j)).item;
                // One redraw covers the whole list, so the scan stops at the first match.
                if (messageInfoHolder != null && messageInfoHolder.message.getId() == messageID) {
                  fragment.mAdapter.notifyDataSetChanged();
                  break;
                }
              } catch (Exception e) {
                QdLogger.v(
                        "MessageListFragment", "offline download onreceive exception : " + e);
              }
            }
          }
        }
      }
    }
  }
