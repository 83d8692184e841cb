/*
 * Binds a SelectTypeAdapter.TypeHolder's checkbox and name text by the customer_select ids of the
 * selection list row layout. unbind nulls both fields and the stored target, and throws
 * IllegalStateException if it is called again.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SelectTypeAdapter$TypeHolder_ViewBinding implements Unbinder {
  private SelectTypeAdapter.TypeHolder target;

  @UiThread
  public SelectTypeAdapter$TypeHolder_ViewBinding(SelectTypeAdapter.TypeHolder target, View source) {
    this.target = target;

    target.selectBtn = Utils.findRequiredViewAsType(source, R.id.customer_select_checkbox, "field 'selectBtn'", CheckBox.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.customer_select_itemName, "field 'itemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTypeAdapter.TypeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectBtn = null;
    target.itemName = null;
  }
}
