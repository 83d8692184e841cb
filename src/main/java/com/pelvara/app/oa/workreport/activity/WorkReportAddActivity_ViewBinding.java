/*
 * Binds views from a source layout into WorkReportAddActivity's fields by resource id, and routes
 * clicks on four views to the activity's onViewClicked through debounced listeners. The
 * constructor does all binding at once. unbind reverses it by nulling each field and detaching
 * each listener. unbind may run only once per binding, because a second call finds target already
 * null and throws.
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

public class WorkReportAddActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which then acts as the marker that the bindings are already cleared.
   */
  private WorkReportAddActivity target;

  /**
   * This and the next three view fields are kept only so unbind can remove the click listeners it
   * attached.
   */
  private View workTypeView;

  private View workTimeView;

  private View workProjectView;

  private View normalTimeAddView;

  @UiThread
  public WorkReportAddActivity_ViewBinding(final WorkReportAddActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails if the view is absent or of another type, and the quoted text names the
    // field in that error.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_oppo_num_hint, "field 'tvName'", TextView.class);
    target.tvWorkType = Utils.findRequiredViewAsType(source, R.id.tv_work_type, "field 'tvWorkType'", TextView.class);
    target.tvWorkTime = Utils.findRequiredViewAsType(source, R.id.tv_work_time, "field 'tvWorkTime'", TextView.class);
    target.tvWorkProject = Utils.findRequiredViewAsType(source, R.id.tv_work_project, "field 'tvWorkProject'", TextView.class);
    target.layoutProjectPerson = Utils.findRequiredViewAsType(source, R.id.layout_project_person, "field 'layoutProjectPerson'", LinearLayout.class);
    target.tvProjectPerson = Utils.findRequiredViewAsType(source, R.id.tv_project_person, "field 'tvProjectPerson'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'tvTotal'", TextView.class);
    target.tvNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_normal_time, "field 'tvNormalTime'", TextView.class);
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
    // center is bound as a plain View with no type cast.
    target.center = Utils.findRequiredView(source, R.id.tabMode, "field 'center'");
    target.tvOverTime = Utils.findRequiredViewAsType(source, R.id.tv_overtime_time, "field 'tvOverTime'", TextView.class);
    target.tvOver = Utils.findRequiredViewAsType(source, R.id.tv_over, "field 'tvOver'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.layout_audio_view, "field 'recycler'", RecyclerView.class);
    // The single view variable is reused for each clickable view in turn, and each one is also
    // stored in its own field before it is reassigned.
    view = Utils.findRequiredView(source, 2131759456, "method 'onViewClicked'");
    workTypeView = view;
    // The debouncing listener filters out rapid repeated clicks, so the handler does not fire
    // twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four views share this handler, so onViewClicked must tell them apart by the view it
        // receives.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131759458, "method 'onViewClicked'");
    workTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, 2131759460, "method 'onViewClicked'");
    workProjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.panelTask, "method 'onViewClicked'");
    normalTimeAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and clearing the field before the rest of the work makes any
    // later call fail at the check.
    WorkReportAddActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvWorkType = null;
    target.tvWorkTime = null;
    target.tvWorkProject = null;
    target.layoutProjectPerson = null;
    target.tvProjectPerson = null;
    target.tvTotal = null;
    target.tvNormalTime = null;
    target.tvNormal = null;
    target.center = null;
    target.tvOverTime = null;
    target.tvOver = null;
    target.recycler = null;

    // Removing the listeners drops the anonymous classes that reference the activity, so the views
    // no longer hold it after unbinding.
    workTypeView.setOnClickListener(null);
    workTypeView = null;
    workTimeView.setOnClickListener(null);
    workTimeView = null;
    workProjectView.setOnClickListener(null);
    workProjectView = null;
    normalTimeAddView.setOnClickListener(null);
    normalTimeAddView = null;
  }
}
