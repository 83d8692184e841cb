package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ToDoSettingActivity_ViewBinding implements Unbinder {
  private ToDoSettingActivity target;

  @UiThread
  public ToDoSettingActivity_ViewBinding(ToDoSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is missing from the layout or the view
    // is not the stated type.
    target.cbZoreShow = Utils.findRequiredViewAsType(source, R.id.cbZoreShow, "field 'cbZoreShow'", CheckBox.class);
    target.rvAdd = Utils.findRequiredViewAsType(source, R.id.rvAdd, "field 'rvAdd'", RecyclerView.class);
    target.rvNoAdd = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'rvNoAdd'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToDoSettingActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind call throw instead of
    // silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbZoreShow = null;
    target.rvAdd = null;
    target.rvNoAdd = null;
  }
}
