/*
 * Wires CustomerInsightActivity's four view fields to their layout views and clears them again.
 * bind looks up each id in the source and casts the view to the field's type, using the quoted
 * field name in the failure message when a required view is missing. unbind nulls the same four
 * fields.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;

public class CustomerInsightActivity$$ViewBinder<T extends CustomerInsightActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.iv_back, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.tv_trend_analysis, "field 'tvTrendAnalysis'");
    target.tvTrendAnalysis = finder.castView(view, R.id.tv_trend_analysis, "field 'tvTrendAnalysis'");
    view = finder.findRequiredView(source, R.id.view_dashboard, "field 'mViewDashBoard'");
    target.mViewDashBoard = finder.castView(view, R.id.view_dashboard, "field 'mViewDashBoard'");
    view = finder.findRequiredView(source, R.id.rv_reason, "field 'mRecycleViewReason'");
    target.mRecycleViewReason = finder.castView(view, R.id.rv_reason, "field 'mRecycleViewReason'");
  }

  /**
   * Sets every field that bind filled back to null, so the activity no longer holds references to
   * its views once unbound.
   */
  @Override public void unbind(T target) {
    target.mIvBack = null;
    target.tvTrendAnalysis = null;
    target.mViewDashBoard = null;
    target.mRecycleViewReason = null;
  }
}
