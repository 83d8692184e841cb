/*
 * Handles taps on mail attachments shown in the message list. Picture taps collect every
 * downloaded picture attachment of the same set into a swipeable viewer that starts at the tapped
 * one. Other taps open zip or rar archives in the file browser, or hand the file to another app
 * through an ACTION_VIEW intent. After the viewer or the app is opened, the owning message is
 * found in the adapter's shared message list under its lock, flagged SEEN locally and through the
 * controller, and the list is redrawn.
 */
package com.pelvara.oa.mail.fragments;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.activity.FileBrowser;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.activity.ViewPagerActivity;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * 附件的单击事件
 */
class MessageAttachmentClickListener extends IFAttachmentItemClickListener {

  /**
   * Gives access to the fragment, its activity's account, the controller and the message list;
   * every path builds local attachment file names from the account UUID.
   */
  final MessageListAdapter adapter;

  MessageAttachmentClickListener(MessageListAdapter messageListAdapter) {
    adapter = messageListAdapter;
  }

  @Override
  public void showPhotoAttachment(MailAttachmentInfoSet ms,MailAttachmentInfo info){

        // The tapped file's URI is looked up in the gallery list later, so the start index is -1
        // when this file is missing or is not a picture.
        File file1 = new File(Util.uniqueAttachmentName(adapter.fragment.mActivity.mAccount.getUuid(),
                info.name, info.messageID, info.attachmentID));
        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<String> names = new ArrayList<String>();
        for (MailAttachmentInfo info1:ms.attachmentInfos){
          File file = new File(Util.uniqueAttachmentName(adapter.fragment.mActivity.mAccount.getUuid(),
                  info1.name, info1.messageID, info1.attachmentID));
          // The extension is the text after the last dot, so photo.JPG gives JPG, and a name with
          // no dot passes its whole name. Files not yet on disk are skipped, which keeps uris and
          // names index-aligned.
          if(Util.isAttachmentPic(file.getName().substring(file.getName().lastIndexOf(".") + 1)) && file.exists()) {
            uris.add(Uri.fromFile(file));
            names.add(info1.name);
          }
        }
        ViewPagerActivity.actionLaunchViewPager(adapter.fragment.mActivity, uris, names,uris.indexOf(Uri.fromFile(file1)));

    MessageInfoHolder infoHolder = null;
        // Locking the shared list keeps other threads from changing it during the scan; if several
        // holders share the id, the last one wins.
        synchronized (adapter.fragment.mAdapter.messages) {
          for (MessageInfoHolder i : adapter.fragment.mAdapter.messages) {
            if (i.message.getId() == ms.messageid) {
              infoHolder = i;
            }
          }
        }
        if ((infoHolder != null)) {
          infoHolder.read = true;
          try {
            infoHolder.message.setFlag(Flag.SEEN, true);
            // The flag is set on the local message and then through the controller; a
            // MessagingException is only printed, and the holder is still shown as read.
            adapter.fragment.mController.setFlag(
                    new Message[]{infoHolder.message}, Flag.SEEN, true);
          } catch (MessagingException e) {
            e.printStackTrace();
          }
          // Also marks read whatever holder the adapter returns for this message, then redraws so
          // the row shows the new state.
          adapter.fragment.mAdapter
                  .getMessageInfoHolder(infoHolder.message)
                  .read = true;
          adapter.fragment.mAdapter.notifyDataSetChanged();
        }

  }

  /**
   * 当附件被选中处理方法
   *
   */
  @Override
  public void onAttachmentChoose(final MailAttachmentInfo attachmentInfo) {
    File file = new File(Util.uniqueAttachmentName(adapter.fragment.mActivity.mAccount.getUuid(),
            attachmentInfo.name, attachmentInfo.messageID, attachmentInfo.attachmentID));
    Uri uri = Uri.fromFile(file);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The MIME type comes from the file name's extension and is also shown in the failure toast.
    String type = MimeUtility.getMimeTypeByExtension(attachmentInfo.name);
    intent.setDataAndType(uri, type);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    // Only names with a dot are checked for archives, and the comparison ignores case, so Data.ZIP
    // counts.
    int i = attachmentInfo.name.lastIndexOf(".");
    if (i != -1) {
      String str = attachmentInfo.name.substring(i + 1);
      if ("zip".equalsIgnoreCase(str) || "rar".equalsIgnoreCase(str)) {
        // The listener is a static field, so each archive tap replaces it. The message is marked
        // read once the archive has been unpacked.
        FileBrowser.listener = new AttachmentUnpackListener(this, attachmentInfo);
        FileBrowser.setZipFilePath(uri.getPath());
        FileBrowser.actionFileBrower(adapter.fragment.mActivity, uri.getPath(), adapter.fragment.mActivity.mAccount.getUuid());
        return;
      }
    }
    try {
      // If no activity can handle the intent, startActivity throws and the catch shows a toast, so
      // the message is not marked read.
      adapter.fragment.startActivity(intent);
      MessageInfoHolder infoHolder = null;
      synchronized (adapter.fragment.mAdapter.messages) {
        for (MessageInfoHolder holder : adapter.fragment.mAdapter.messages) {
          if (holder.message.getId() == attachmentInfo.messageID) {
            infoHolder = holder;
          }
        }
      }
      if ((infoHolder != null)) {
        infoHolder.read = true;
        try {
          infoHolder.message.setFlag(Flag.SEEN, true);
          adapter.fragment.mController.setFlag(
                  new Message[]{infoHolder.message}, Flag.SEEN, true);
        } catch (MessagingException e) {
          e.printStackTrace();
        }
        adapter.fragment.mAdapter
                .getMessageInfoHolder(infoHolder.message)
                .read = true;
        adapter.fragment.mAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      AppLogger.error("Pelvara-MicroMail", "Could not display attachment of type " + type, e);
      Toast.makeText(PelvaraOAApplication.getContext(),
              PelvaraOAApplication.getContext().getString(2131231411, type),
              Toast.LENGTH_LONG).show();
    }
  }
}
