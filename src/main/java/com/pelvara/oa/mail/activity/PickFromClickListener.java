/*
 * Sender button handler that hides the keyboard, then opens the sender-picking screen for the
 * current account.
 */
package com.pelvara.oa.mail.activity;

import android.view.View;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.utils.ViewUtils;

class PickFromClickListener
  implements View.OnClickListener
{
  final MessageComposeWeiboStyle activity;

  PickFromClickListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void onClick(View view)
  {
    ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.activity.getCurrentFocus());
    PickFromActivity.actionPickFromActivity(this.activity, this.activity.mAccount.getUuid());
  }
}
