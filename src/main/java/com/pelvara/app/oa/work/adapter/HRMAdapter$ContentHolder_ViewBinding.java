/*
 * Binds an HRM reminder content row holder: the SimpleDraweeView avatar, the title text, the
 * indicator image and the content text are each looked up by id in the row view and type-checked.
 * unbind nulls those fields and the stored target, and throws IllegalStateException if the
 * bindings were already cleared.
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

public class HRMAdapter$ContentHolder_ViewBinding implements Unbinder {
  private HRMAdapter.ContentHolder target;

  @UiThread
  public HRMAdapter$ContentHolder_ViewBinding(HRMAdapter.ContentHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HRMAdapter.ContentHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes any later unbind call fail at the check above.
    this.target = null;

    target.avatar = null;
    target.tvTitle = null;
    target.img = null;
    target.tvContent = null;
  }
}
