/*
 * Connects the views in the activity's layout to its annotated fields when given a root view, and
 * disconnects them on unbind. Each lookup is required, so a missing view or a view of the wrong
 * type fails at construction, naming the field. unbind nulls every field and may be called only
 * once.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.chart.CrmCombinedChart;
import com.pelvara.design.widget.chart.TopIndicatorDivider;

public class ProjectExpenseDetailActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity while bound; set to null in unbind, which marks the bindings as cleared.
   */
  private ProjectExpenseDetailActivity target;

  @UiThread
  public ProjectExpenseDetailActivity_ViewBinding(ProjectExpenseDetailActivity target,
      View source) {
    this.target = target;

    // Every field is filled before the constructor returns, so the activity can use any bound view
    // right after ButterKnife.bind.
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.mDepartNavi, "field 'emptyImage'", ImageView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.layout_customer_insight_stage3, "field 'tvEmptyTitle'", TextView.class);
    target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.tv_customer_insight_stage3, "field 'tvEmptyHint'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.tv_task_record_count, "field 'emptyView'", RelativeLayout.class);
    target.contentTitle = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'contentTitle'", TextView.class);
    target.recordCount = Utils.findRequiredViewAsType(source, R.id.item_pay_type, "field 'recordCount'", TextView.class);
    target.recordCountRatio = Utils.findRequiredViewAsType(source, R.id.tv_reject_reason, "field 'recordCountRatio'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.custom_title, "field 'tvTotal'", TextView.class);
    target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tvTotalMoney'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout_rank_background, "field 'layout'", RelativeLayout.class);
    target.mTopIndicator = Utils.findRequiredViewAsType(source, R.id.listview_deptname, "field 'mTopIndicator'", TopIndicatorDivider.class);
    target.combindChart = Utils.findRequiredViewAsType(source, R.id.drop_down_btn, "field 'combindChart'", CrmCombinedChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectExpenseDetailActivity target = this.target;
    // A second unbind throws, since target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields keeps a failed or repeated unbind from reaching the
    // activity again.
    this.target = null;

    target.emptyImage = null;
    target.tvEmptyTitle = null;
    target.tvEmptyHint = null;
    target.emptyView = null;
    target.contentTitle = null;
    target.recordCount = null;
    target.recordCountRatio = null;
    target.tvTotal = null;
    target.tvTotalMoney = null;
    target.layout = null;
    target.mTopIndicator = null;
    target.combindChart = null;
  }
}
