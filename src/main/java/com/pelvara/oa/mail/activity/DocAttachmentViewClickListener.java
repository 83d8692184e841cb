/*
 * Opens a document attachment from the compose screen with an ACTION_VIEW intent on its file URI.
 * The MIME type is guessed from the file name's extension, and any installed app that handles that
 * type can take it.
 */
package com.pelvara.oa.mail.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.view.AttachmentViewForMessageCompose;

import java.io.File;

/**
 * Opens a downloaded document attachment of the compose screen in an app that views its type.
 */
class DocAttachmentViewClickListener implements View.OnClickListener {
    final MessageComposeWeiboStyle activity;
    final AttachmentViewForMessageCompose view;

    DocAttachmentViewClickListener(MessageComposeWeiboStyle activity, AttachmentViewForMessageCompose view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while blDownloaded is false, so getFile is only read once the view
        // reports the download as done.
        if (!view.blDownloaded) {
            return;
        }
        File file = view.getFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), MimeUtility.getMimeTypeByExtension(file.getName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.message_view_no_viewer, Toast.LENGTH_SHORT).show();
        }
    }
}
