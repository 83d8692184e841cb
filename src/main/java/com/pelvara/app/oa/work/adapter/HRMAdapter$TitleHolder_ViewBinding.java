/*
 * Binds the single title TextView of an HRM placeholder row holder from the row view, and unbind
 * clears it. A second unbind throws because the stored target is already null.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HRMAdapter$TitleHolder_ViewBinding implements Unbinder {
  private HRMAdapter.TitleHolder target;

  @UiThread
  public HRMAdapter$TitleHolder_ViewBinding(HRMAdapter.TitleHolder target, View source) {
    this.target = target;

    // Throws, naming tvTitle, if the row view has no TextView with this id.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HRMAdapter.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
