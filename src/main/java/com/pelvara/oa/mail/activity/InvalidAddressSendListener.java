/*
 * Send-anyway button of the invalid-address dialog: it sends the message, closes the compose
 * screen and plays the slide exit animation.
 */
package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;

import com.pelvara.oa.R;

class InvalidAddressSendListener
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  InvalidAddressSendListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    this.activity.sendMessage();
    // finish comes after sendMessage, so the message is sent before the screen closes.
    this.activity.finish();
    this.activity.overridePendingTransition(R.anim.slidein, R.anim.slideout);
  }
}
