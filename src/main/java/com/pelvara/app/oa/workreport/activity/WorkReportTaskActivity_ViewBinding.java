/*
 * Binds WorkReportTaskActivity's annotated fields to views in its layout and routes clicks on the
 * task row to the activity's onViewClicked. ButterKnife.bind in the activity creates this object;
 * unbind reverses every assignment and removes the click listener.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkReportTaskActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind, which marks the bindings as cleared.
   */
  private WorkReportTaskActivity target;

  /**
   * Kept so unbind can detach the click listener from the task row after the activity's field is
   * cleared.
   */
  private View layoutTaskView;

  @UiThread
  public WorkReportTaskActivity_ViewBinding(final WorkReportTaskActivity target, View source) {
    this.target = target;

    View view;
    target.tvNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_normal_time, "field 'tvNormalTime'", TextView.class);
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
    target.tvOverTime = Utils.findRequiredViewAsType(source, R.id.tv_over_time, "field 'tvOverTime'", TextView.class);
    target.tvOver = Utils.findRequiredViewAsType(source, R.id.tv_over, "field 'tvOver'", TextView.class);
    target.tvTask = Utils.findRequiredViewAsType(source, R.id.simpleDrawee_executive_inputAllText, "field 'tvTask'", TextView.class);
    // The task row is looked up once and then used both as the layoutTask field and as the click
    // target.
    view = Utils.findRequiredView(source, R.id.schedule_time_start_layout, "field 'layoutTask' and method 'onViewClicked'");
    target.layoutTask = Utils.castView(view, R.id.schedule_time_start_layout, "field 'layoutTask'", LinearLayout.class);
    layoutTaskView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.layoutTaskPerson = Utils.findRequiredViewAsType(source, R.id.layout_task_person, "field 'layoutTaskPerson'", LinearLayout.class);
    target.layoutTaskPerson_line = Utils.findRequiredView(source, R.id.layout_task_person_line, "field 'layoutTaskPerson_line'");
    target.tvTaskPerson = Utils.findRequiredViewAsType(source, R.id.tv_task_person, "field 'tvTaskPerson'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.layout_audio_view, "field 'recycler'", RecyclerView.class);
    target.tvProgressNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_progress_normal_time, "field 'tvProgressNormalTime'", TextView.class);
    target.tvProgressApprovalTime = Utils.findRequiredViewAsType(source, R.id.tv_progress_approval_time, "field 'tvProgressApprovalTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkReportTaskActivity target = this.target;
    // A second unbind call fails here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNormalTime = null;
    target.tvNormal = null;
    target.tvOverTime = null;
    target.tvOver = null;
    target.tvTask = null;
    target.layoutTask = null;
    target.layoutTaskPerson = null;
    target.layoutTaskPerson_line = null;
    target.tvTaskPerson = null;
    target.recycler = null;
    target.tvProgressNormalTime = null;
    target.tvProgressApprovalTime = null;

    // Removing the listener drops the listener's reference to the activity held by the view.
    layoutTaskView.setOnClickListener(null);
    layoutTaskView = null;
  }
}
