/*
 * Touch listener that hides the soft keyboard from whichever view holds focus as soon as a touch
 * begins.
 */
package com.pelvara.oa.mail.activity;

import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.utils.ViewUtils;

class HideKeyboardTouchListener
  implements View.OnTouchListener
{
  final MessageComposeWeiboStyle activity;

  HideKeyboardTouchListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public boolean onTouch(View view, MotionEvent event)
  {
    // Hide the soft keyboard when a touch starts
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      ViewUtils.hideIME(PelvaraOAApplication.getContext(), this.activity.getCurrentFocus());
    }
    // Returning false leaves the event unconsumed, so the touched view still gets its normal touch
    // handling.
    return false;
  }
}
