/*
 * Discard button of the save-or-discard draft dialog: it closes the dialog, then runs the
 * activity's discard path.
 */
package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;

class DraftDiscardClickListener
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  DraftDiscardClickListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    this.activity.dismissDialog(MessageComposeWeiboStyle.DIALOG_SAVE_OR_DISCARD_DRAFT_MESSAGE);
    this.activity.onDiscard();
  }
}
