/*
 * Butter Knife binding for QuickSettingActivity: the constructor finds both RecyclerViews in
 * source and assigns them to the activity's fields, failing if either is missing or of the wrong
 * type. unbind nulls those fields and the stored target, so a second unbind throws.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class QuickSettingActivity_ViewBinding implements Unbinder {
  private QuickSettingActivity target;

  @UiThread
  public QuickSettingActivity_ViewBinding(QuickSettingActivity target, View source) {
    this.target = target;

    target.rvAdd = Utils.findRequiredViewAsType(source, R.id.rvAdd, "field 'rvAdd'", RecyclerView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickSettingActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvAdd = null;
    target.recycler = null;
  }
}
