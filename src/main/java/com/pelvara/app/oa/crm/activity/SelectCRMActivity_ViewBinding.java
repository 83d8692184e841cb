/*
 * Wires the activity's view fields to views found by id under source, and clears them on unbind.
 * The constructor looks up seven ids through ButterKnife's required-view helpers, casting where a
 * concrete type is needed. unbind nulls every bound field and drops the activity reference.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectCRMActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings were already cleared.
   */
  private SelectCRMActivity target;

  @UiThread
  public SelectCRMActivity_ViewBinding(SelectCRMActivity target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_text_with_icon, "field 'mTitle'", TextView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mLayoutSelection = Utils.findRequiredView(source, R.id.layout_selection, "field 'mLayoutSelection'");
    target.mTvMultiSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'mTvMultiSelectCount'", TextView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCRMActivity target = this.target;
    // A second unbind call fails here because the first call nulled target before clearing the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSwipeRefreshView = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mLayoutSelection = null;
    target.mTvMultiSelectCount = null;
    target.fab = null;
  }
}
