/*
 * Confirm button of the discard-on-back dialog. It closes the dialog, shows a long toast and then
 * runs the activity's discard path.
 */
package com.pelvara.oa.mail.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelvara.oa.R;

class DiscardOnBackConfirmListener
  implements DialogInterface.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  DiscardOnBackConfirmListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(DialogInterface dialog, int which)
  {
    this.activity.dismissDialog(MessageComposeWeiboStyle.DIALOG_CONFIRM_DISCARD_ON_BACK);
    // The toast is created before onDiscard runs, using the activity as its context.
    Toast.makeText(this.activity, this.activity.getString(R.string.all_changes_saved), Toast.LENGTH_LONG).show();
    this.activity.onDiscard();
  }
}
