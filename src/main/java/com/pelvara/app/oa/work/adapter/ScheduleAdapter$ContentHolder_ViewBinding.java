/*
 * Binds the four text views of a ScheduleAdapter.ContentHolder (title, date, user name and the
 * extra status text) by id from the inflated schedule row. The constructor fails if any view is
 * missing or is not a TextView. unbind clears all four fields and the target, and throws
 * IllegalStateException if called a second time.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleAdapter$ContentHolder_ViewBinding implements Unbinder {
  private ScheduleAdapter.ContentHolder target;

  @UiThread
  public ScheduleAdapter$ContentHolder_ViewBinding(ScheduleAdapter.ContentHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvOther = Utils.findRequiredViewAsType(source, R.id.tvOther, "field 'tvOther'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.ContentHolder target = this.target;
    // A null target means unbind already ran, so the repeat call fails loudly instead of clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDate = null;
    target.tvUserName = null;
    target.tvOther = null;
  }
}
