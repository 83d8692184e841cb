/*
 * Pre-draw hook for the activity's address group that runs once: it unregisters itself, asks for a
 * new layout pass and cancels the current frame.
 */
package com.pelvara.oa.mail.activity;

import android.view.ViewTreeObserver;

class AddressGroupRelayoutListener
  implements ViewTreeObserver.OnPreDrawListener
{
  final MessageComposeWeiboStyle activity;

  AddressGroupRelayoutListener(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public boolean onPreDraw()
  {
    this.activity.addressGroup.getViewTreeObserver().removeOnPreDrawListener(this);
    this.activity.addressGroup.requestLayout();
    // Returning false skips drawing this frame, so the group is drawn after the requested layout.
    return false;
  }
}
