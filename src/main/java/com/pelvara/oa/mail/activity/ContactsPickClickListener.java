/*
 * Opens the contacts picker from the general contacts button and passes the To, Cc and Bcc lists
 * of the activity. The result comes back under the contact-choosing request code.
 */
package com.pelvara.oa.mail.activity;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.contacts.ContactsActivity;

class ContactsPickClickListener
  implements View.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  ContactsPickClickListener(MessageComposeWeiboStyle activity)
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
    // Unlike the To, Cc and Bcc listeners, no position extra is set here.
    this.activity.startActivityForResult(intent, MessageComposeWeiboStyle.REQUEST_CHOOSE_CONTACT);
    this.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }
}
