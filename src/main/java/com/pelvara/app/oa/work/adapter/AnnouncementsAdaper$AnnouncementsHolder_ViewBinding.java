/*
 * Binds the four text views of an announcement row holder to views looked up by id in the row
 * view, and releases them again in unbind. The constructor stores the holder and fills each
 * TextView field. unbind must follow the constructor, and a second unbind throws because the
 * stored target is already null.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AnnouncementsAdaper$AnnouncementsHolder_ViewBinding implements Unbinder {
  private AnnouncementsAdaper.AnnouncementsHolder target;

  @UiThread
  public AnnouncementsAdaper$AnnouncementsHolder_ViewBinding(AnnouncementsAdaper.AnnouncementsHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if source has no view with this id
    // or the view is not a TextView.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementsAdaper.AnnouncementsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes any later unbind call fail at the check
    // above.
    this.target = null;

    target.tvName = null;
    target.tvNew = null;
    target.tvDate = null;
    target.tvContent = null;
  }
}
