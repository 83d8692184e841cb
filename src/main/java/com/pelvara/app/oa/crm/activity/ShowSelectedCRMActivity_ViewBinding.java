/*
 * Binds the list and empty view of ShowSelectedCRMActivity by id and clears them in unbind. A
 * second unbind throws IllegalStateException, because the first call sets target to null.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ShowSelectedCRMActivity_ViewBinding implements Unbinder {
  private ShowSelectedCRMActivity target;

  @UiThread
  public ShowSelectedCRMActivity_ViewBinding(ShowSelectedCRMActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView_customer_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowSelectedCRMActivity target = this.target;
    // The null check is what turns a repeated unbind into an error instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
  }
}
