/*
 * Binds a SelectTaskWeekAdapter.TypeHolder's checkbox and name text to the views of a selection
 * list row, looking them up by the customer_select ids. unbind clears both fields and the target,
 * and throws IllegalStateException if the bindings were already cleared.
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

public class SelectTaskWeekAdapter$TypeHolder_ViewBinding implements Unbinder {
  private SelectTaskWeekAdapter.TypeHolder target;

  @UiThread
  public SelectTaskWeekAdapter$TypeHolder_ViewBinding(SelectTaskWeekAdapter.TypeHolder target,
      View source) {
    this.target = target;

    // The field names differ from the view ids, so the description string in a lookup failure
    // names the field, not the id.
    target.selectBtn = Utils.findRequiredViewAsType(source, R.id.customer_select_checkbox, "field 'selectBtn'", CheckBox.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.customer_select_itemName, "field 'itemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectTaskWeekAdapter.TypeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectBtn = null;
    target.itemName = null;
  }
}
