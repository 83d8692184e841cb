/*
 * ButterKnife binding that looks up eight views in the given root by id and stores each one in the
 * matching field of the activity. unbind clears those fields again. The constructor must run after
 * the layout is inflated, because every lookup is required and fails when a view is missing or has
 * the wrong type. unbind can be called only once, since a second call finds no target and throws.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;

public class CrmCombinedCharActivity_ViewBinding implements Unbinder {
  private CrmCombinedCharActivity target;

  @UiThread
  public CrmCombinedCharActivity_ViewBinding(CrmCombinedCharActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error that is raised if the lookup fails.
    target.createTask = Utils.findRequiredViewAsType(source, R.id.iv_rank_tip, "field 'createTask'", TextView.class);
    target.createTaskCount = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'createTaskCount'", TextView.class);
    target.completeTask = Utils.findRequiredViewAsType(source, R.id.item_customer, "field 'completeTask'", TextView.class);
    target.completeTaskCount = Utils.findRequiredViewAsType(source, R.id.item_customer_warn, "field 'completeTaskCount'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout_rank_background, "field 'layout'", LinearLayout.class);
    target.projectName = Utils.findRequiredViewAsType(source, R.id.item_create_customer, "field 'projectName'", TextView.class);
    target.mTopIndicator = Utils.findRequiredViewAsType(source, R.id.listview_deptname, "field 'mTopIndicator'", TopIndicatorDivider.class);
    target.crmCombinedChart = Utils.findRequiredViewAsType(source, R.id.layout_update_customer, "field 'crmCombinedChart'", CrmCombinedChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CrmCombinedCharActivity target = this.target;
    // A null target means unbind has already run, so a repeat call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createTask = null;
    target.createTaskCount = null;
    target.completeTask = null;
    target.completeTaskCount = null;
    target.layout = null;
    target.projectName = null;
    target.mTopIndicator = null;
    target.crmCombinedChart = null;
  }
}
