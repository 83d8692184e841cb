/*
 * Edit button of the invalid-address dialog; its handler is empty and takes no action.
 */
package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;

class InvalidAddressEditListener
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  InvalidAddressEditListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
  }
}
