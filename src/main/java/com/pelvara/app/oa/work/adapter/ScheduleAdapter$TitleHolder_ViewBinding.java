/*
 * Binds the single tvTitle field of a ScheduleAdapter.TitleHolder from its row, and clears it
 * again on unbind. Both the heading layout and the empty-day layout are bound through this class,
 * so each must contain tvTitle.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ScheduleAdapter$TitleHolder_ViewBinding implements Unbinder {
  private ScheduleAdapter.TitleHolder target;

  @UiThread
  public ScheduleAdapter$TitleHolder_ViewBinding(ScheduleAdapter.TitleHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScheduleAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
