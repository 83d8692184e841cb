/*
 * Binds WorkReportTimeActivity's calendar field to the view with id calendar and clears it in
 * unbind.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.workreport.widget.calendar.CalendarReportView;

public class WorkReportTimeActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a second unbind call throws rather than clearing twice.
   */
  private WorkReportTimeActivity target;

  @UiThread
  public WorkReportTimeActivity_ViewBinding(WorkReportTimeActivity target, View source) {
    this.target = target;

    target.calendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'calendar'", CalendarReportView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkReportTimeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.calendar = null;
  }
}
