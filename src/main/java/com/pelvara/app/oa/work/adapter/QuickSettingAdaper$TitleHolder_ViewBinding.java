/*
 * Binds a QuickSettingAdaper.TitleHolder's tvTitle to the TextView with that id in the row,
 * failing if it is missing or of another type. unbind clears the field and the stored target, and
 * throws IllegalStateException if called again.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class QuickSettingAdaper$TitleHolder_ViewBinding implements Unbinder {
  private QuickSettingAdaper.TitleHolder target;

  @UiThread
  public QuickSettingAdaper$TitleHolder_ViewBinding(QuickSettingAdaper.TitleHolder target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickSettingAdaper.TitleHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
