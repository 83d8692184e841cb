/*
 * Butter Knife binding for SelectTaskWeekActivity: the constructor requires a RecyclerView with
 * the recycler id in source and stores it in the activity; unbind clears that field and the
 * target, throwing if called twice.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SelectTaskWeekActivity_ViewBinding implements Unbinder {
  private SelectTaskWeekActivity target;

  @UiThread
  public SelectTaskWeekActivity_ViewBinding(SelectTaskWeekActivity target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTaskWeekActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
