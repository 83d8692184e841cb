/*
 * Finds the title TextView of a TaskAndApprovalAdaper.TitleHolder by id and stores it in the
 * holder, and nulls it again on unbind. The lookup fails if the view is absent or is not a
 * TextView.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskAndApprovalAdaper$TitleHolder_ViewBinding implements Unbinder {
  private TaskAndApprovalAdaper.TitleHolder target;

  @UiThread
  public TaskAndApprovalAdaper$TitleHolder_ViewBinding(TaskAndApprovalAdaper.TitleHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskAndApprovalAdaper.TitleHolder target = this.target;
    // Only the first unbind succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
