package com.pelvara.oa.mail.activity;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.contacts.ContactsActivity;

class MessageComposeWeiboStyle$17
  implements View.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  MessageComposeWeiboStyle$17(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, ContactsActivity.class);
    intent.putParcelableArrayListExtra("to", this.activity.toList);
    intent.putParcelableArrayListExtra("cc", this.activity.ccList);
    intent.putParcelableArrayListExtra("bcc", this.activity.bccList);
    intent.putExtra("position", 0);
    this.activity.startActivityForResult(intent, 35);
    this.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }
}
