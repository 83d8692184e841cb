package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;

import com.pelvara.oa.R;

class MessageComposeWeiboStyle$24
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  MessageComposeWeiboStyle$24(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    // The message is handed to sendMessage before finish(), and the exit animation then replaces
    // the default transition.
    this.activity.sendMessage();
    this.activity.finish();
    this.activity.overridePendingTransition(R.anim.slidein, R.anim.slideout);
  }
}
