package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ToDoAdaper$ToDoHolder_ViewBinding implements Unbinder {
  private ToDoAdaper.ToDoHolder target;

  @UiThread
  public ToDoAdaper$ToDoHolder_ViewBinding(ToDoAdaper.ToDoHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view has another type,
    // so a layout change fails right away at holder creation.
    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
    target.tvKey = Utils.findRequiredViewAsType(source, R.id.tvKey, "field 'tvKey'", TextView.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tvValue, "field 'tvValue'", TextView.class);
    target.imgOperation = Utils.findRequiredViewAsType(source, R.id.imgOperation, "field 'imgOperation'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToDoAdaper.ToDoHolder target = this.target;
    // A null target means unbind already ran, so a second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rLayout = null;
    target.tvKey = null;
    target.tvValue = null;
    target.imgOperation = null;
  }
}
