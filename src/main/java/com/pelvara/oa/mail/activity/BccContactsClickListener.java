/*
 * Opens the contacts picker with the Bcc tab selected. It passes the activity's To, Cc and Bcc
 * lists so the picker can show every current choice. The result comes back under the activity's
 * contact-choosing request code.
 */
package com.pelvara.oa.mail.activity;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.contacts.ContactsActivity;

class BccContactsClickListener
  implements View.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  BccContactsClickListener(MessageComposeWeiboStyle activity)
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
    // Position 2 picks the Bcc list, where the To and Cc listeners pass 0 and 1.
    intent.putExtra("position", 2);
    this.activity.startActivityForResult(intent, MessageComposeWeiboStyle.REQUEST_CHOOSE_CONTACT);
    this.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }
}
