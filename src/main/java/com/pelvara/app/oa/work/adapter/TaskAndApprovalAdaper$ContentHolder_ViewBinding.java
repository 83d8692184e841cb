/*
 * Binds the container and the two text views of a TaskAndApprovalAdaper.ContentHolder row to its
 * fields by id, and nulls them on unbind. rLayout is cast only to ViewGroup, so any layout type
 * with that id is accepted. A missing view makes the constructor fail.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskAndApprovalAdaper$ContentHolder_ViewBinding implements Unbinder {
  private TaskAndApprovalAdaper.ContentHolder target;

  @UiThread
  public TaskAndApprovalAdaper$ContentHolder_ViewBinding(TaskAndApprovalAdaper.ContentHolder target,
      View source) {
    this.target = target;

    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", ViewGroup.class);
    target.tvKey = Utils.findRequiredViewAsType(source, R.id.tvKey, "field 'tvKey'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAndApprovalAdaper.ContentHolder target = this.target;
    // Clearing twice throws, since the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rLayout = null;
    target.tvKey = null;
    target.tvValue = null;
  }
}
