/*
 * Maps taps on attachment items, which identify an attachment by Uri, back to the activity's
 * attachment list. A tap opens the first matching attachment, and a delete removes it and marks
 * the draft as changed.
 */
package com.pelvara.oa.mail.activity;

import android.net.Uri;

import java.util.Iterator;

class ComposeAttachmentItemClickListener extends IFAttachmentItemClickListener
{
  final MessageComposeWeiboStyle activity;

  ComposeAttachmentItemClickListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClickAttachment(Uri uri)
  {
    // Linear search that stops at the first attachment whose uri equals the tapped one; every
    // stored attachment needs a non-null uri.
    MessageComposeWeiboStyle.Attachment found = null;
    Iterator iterator = this.activity.attachments.iterator();
    while (iterator.hasNext())
    {
      MessageComposeWeiboStyle.Attachment attachment = (MessageComposeWeiboStyle.Attachment)iterator.next();
      if (attachment.uri.equals(uri))
      {
        found = attachment;
        break;
      }
    }

    // An unknown uri is ignored and nothing opens.
    if (found != null)
      this.activity.showFile(found);
  }

  @Override
public void onDeleteAttachment(Uri uri)
  {
    MessageComposeWeiboStyle.Attachment found = null;
    Iterator iterator = this.activity.attachments.iterator();
    while (iterator.hasNext())
    {
      MessageComposeWeiboStyle.Attachment attachment = (MessageComposeWeiboStyle.Attachment)iterator.next();
      if (attachment.uri.equals(uri))
      {
        found = attachment;
        break;
      }
    }

    // With no match nothing is removed, but the draft is still flagged for saving.
    if (found != null)
      this.activity.attachments.remove(found);
    this.activity.mDraftNeedsSaving = true;
  }
}
