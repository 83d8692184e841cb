/*
 * Handles the image-source choice dialog. The camera item starts a capture into a new JPEG in the
 * account's folder. The gallery item opens the in-app album chooser. Each starts an activity for a
 * result that the compose activity handles by request code, and both first require mounted
 * external storage.
 */
package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;

import java.io.File;
import java.util.Date;

class ChoosePicTypeClickListener
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  ChoosePicTypeClickListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    // which is the tapped item's index, and any index other than the two handled ones does
    // nothing.
    switch (which)
    {
    case MessageComposeWeiboStyle.INDEX_DIALOG_CHOOSE_FROM_CAMERA:
      // Take a photo with the camera into a timestamped file
      if (!Environment.getExternalStorageState().equals("mounted"))
      {
        // Without mounted external storage only a toast is shown and the camera is not started.
        Toast.makeText(PelvaraOAApplication.getContext(), R.string.wb_no_sdcard, Toast.LENGTH_SHORT).show();
        break;
      }

      Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      // The file name is the current time formatted with the activity's shared date format plus
      // ".jpg", placed in the account's directory.
      StringBuilder builder = new StringBuilder(this.activity.format.format(new Date(System.currentTimeMillis())));
      File file = new File(PelvaraOAApplication.getAccountDir(this.activity.mAccount.getUuid()), builder.append(".jpg").toString());
      // The path is stored on the activity before the camera starts, so it is already set when the
      // capture result arrives.
      this.activity.imageFilePath = file.getAbsolutePath();
      // The "output" extra asks the camera app to write the full image to this file URI.
      captureIntent.putExtra("output", Uri.fromFile(file));
      this.activity.startActivityForResult(captureIntent, MessageComposeWeiboStyle.REQUEST_PICK_CAMERA_PHOTO);
      break;

    case MessageComposeWeiboStyle.INDEX_DIALOG_CHOOSE_FROM_GALLERY:
      // Pick an image from the album
      if (!Environment.getExternalStorageState().equals("mounted"))
      {
        // The gallery needs mounted storage too; otherwise the toast is shown and the album does
        // not open.
        Toast.makeText(PelvaraOAApplication.getContext(), R.string.wb_no_sdcard, Toast.LENGTH_SHORT).show();
        break;
      }

      Intent albumIntent = new Intent(this.activity, UIImageAlbumChoose.class);
      this.activity.startActivityForResult(albumIntent, MessageComposeWeiboStyle.REQUEST_PHOTO_MULTI_PICK);
      this.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
      break;

    default:
      break;
    }
  }
}
