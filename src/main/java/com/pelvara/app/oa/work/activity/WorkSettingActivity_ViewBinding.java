/*
 * Fills WorkSettingActivity's list field from the layout view with id R.id.recycler and clears it
 * on unbind. A second unbind throws, because the target is cleared on the first one.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkSettingActivity_ViewBinding implements Unbinder {
  private WorkSettingActivity target;

  @UiThread
  public WorkSettingActivity_ViewBinding(WorkSettingActivity target, View source) {
    this.target = target;

    // Binding fails at once if the layout lacks this id or the view is not a RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
