/*
 * Cancel button of the discard-on-back dialog; it only closes that dialog, and the compose screen
 * stays as it is.
 */
package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;

class DiscardOnBackCancelListener
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  DiscardOnBackCancelListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    this.activity.dismissDialog(MessageComposeWeiboStyle.DIALOG_CONFIRM_DISCARD_ON_BACK);
  }
}
