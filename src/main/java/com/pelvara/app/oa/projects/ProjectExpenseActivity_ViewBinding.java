/*
 * ButterKnife binding for ProjectExpenseActivity. The constructor finds the three charts and the
 * two clickable sections in the inflated view by id and assigns them to the activity's fields, and
 * unbind sets those fields back to null. Each lookup is required, so binding fails if the layout
 * lacks an id or holds a different view type there. unbind can run once per binding; a second call
 * throws.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmBarChart;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.CrmPieChart;

public class ProjectExpenseActivity_ViewBinding implements Unbinder {
  private ProjectExpenseActivity target;

  @UiThread
  public ProjectExpenseActivity_ViewBinding(ProjectExpenseActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error that is raised if the lookup fails.
    target.crmBarChart = Utils.findRequiredViewAsType(source, R.id.et_periods, "field 'crmBarChart'", CrmBarChart.class);
    target.ccActualVsBudget = Utils.findRequiredViewAsType(source, R.id.material_layout, "field 'ccActualVsBudget'", CrmCombinedChart.class);
    target.costPieChart = Utils.findRequiredViewAsType(source, R.id.edittext_confirm_pwd, "field 'costPieChart'", CrmPieChart.class);
    target.rlExpenseTotal = Utils.findRequiredViewAsType(source, R.id.wrong_notice, "field 'rlExpenseTotal'", RelativeLayout.class);
    target.rlActualVsBudget = Utils.findRequiredViewAsType(source, R.id.layout_search_hint, "field 'rlActualVsBudget'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectExpenseActivity target = this.target;
    // The target is cleared before the fields, so a later unbind call is refused rather than
    // clearing the activity's fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.crmBarChart = null;
    target.ccActualVsBudget = null;
    target.costPieChart = null;
    target.rlExpenseTotal = null;
    target.rlActualVsBudget = null;
  }
}
