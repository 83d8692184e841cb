/*
 * Binds the seven @BindView fields of WorkReportProjectDetailActivity from the source view by id,
 * with a type cast for each one except center, which stays a plain View. unbind nulls those fields
 * and the held target, and can run only once.
 */
package com.pelvara.app.oa.workreport.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkReportProjectDetailActivity_ViewBinding implements Unbinder {
  private WorkReportProjectDetailActivity target;

  @UiThread
  public WorkReportProjectDetailActivity_ViewBinding(WorkReportProjectDetailActivity target,
      View source) {
    // The ids here must match the @BindView ids in the activity. A required lookup fails when a
    // view is missing from the layout.
    this.target = target;

    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'tvTotal'", TextView.class);
    target.tvNormalTime = Utils.findRequiredViewAsType(source, R.id.tv_combined_results, "field 'tvNormalTime'", TextView.class);
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.btn_send_code, "field 'tvNormal'", TextView.class);
    target.center = Utils.findRequiredView(source, R.id.tabMode, "field 'center'");
    target.tvOverTime = Utils.findRequiredViewAsType(source, R.id.tv_error_hint, "field 'tvOverTime'", TextView.class);
    target.tvOver = Utils.findRequiredViewAsType(source, R.id.mTvTotal, "field 'tvOver'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.layout_audio_view, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkReportProjectDetailActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotal = null;
    target.tvNormalTime = null;
    target.tvNormal = null;
    target.center = null;
    target.tvOverTime = null;
    target.tvOver = null;
    target.recycler = null;
  }
}
