/*
 * Looks up the five views of a TaskAdapter.ContentHolder row by id, casts them and stores them in
 * the holder's fields, then nulls them again on unbind. A missing view, or one of the wrong type,
 * makes the constructor fail with the description string that names the field.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskAdapter$ContentHolder_ViewBinding implements Unbinder {
  private TaskAdapter.ContentHolder target;

  @UiThread
  public TaskAdapter$ContentHolder_ViewBinding(TaskAdapter.ContentHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvOther = Utils.findRequiredViewAsType(source, R.id.tvOther, "field 'tvOther'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAdapter.ContentHolder target = this.target;
    // A second unbind finds the target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.img = null;
    target.tvDate = null;
    target.tvUserName = null;
    target.tvOther = null;
  }
}
