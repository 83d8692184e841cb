/*
 * Connects a QuickSettingAdaper.QuickHolder to the views of one inflated row, and later releases
 * them. The constructor looks up img, tvName and imgOperation by id in the source view and checks
 * each one's type. unbind nulls those same fields so the holder stops referencing the views.
 */
package com.pelvara.app.oa.work.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class QuickSettingAdaper$QuickHolder_ViewBinding implements Unbinder {
  private QuickSettingAdaper.QuickHolder target;

  @UiThread
  public QuickSettingAdaper$QuickHolder_ViewBinding(QuickSettingAdaper.QuickHolder target,
      View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", SimpleDraweeView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.imgOperation = Utils.findRequiredViewAsType(source, R.id.imgOperation, "field 'imgOperation'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickSettingAdaper.QuickHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.tvName = null;
    target.imgOperation = null;
  }
}
