/*
 * Shows a picture attachment from the compose screen once it is downloaded. It matches the view's
 * file URI against the activity's attachment list and passes the matching entry to showFile.
 */
package com.pelvara.oa.mail.activity;

import android.net.Uri;
import android.view.View;

import com.pelvara.oa.mail.view.AttachmentImageForMessageCompose;

/**
 * Opens a downloaded picture attachment of the compose screen in the picture viewer.
 */
class ImageAttachmentViewClickListener implements View.OnClickListener {
    final MessageComposeWeiboStyle activity;
    final AttachmentImageForMessageCompose view;

    ImageAttachmentViewClickListener(MessageComposeWeiboStyle activity, AttachmentImageForMessageCompose view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (!view.blDownloaded) {
            return;
        }
        Uri uri = Uri.fromFile(view.getFile());
        // Only the first attachment with an equal URI is shown. If none matches, the click does
        // nothing.
        for (MessageComposeWeiboStyle.Attachment attachment : activity.attachments) {
            if (uri.equals(attachment.uri)) {
                activity.showFile(attachment);
                return;
            }
        }
    }
}
