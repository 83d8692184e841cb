/*
 * Binds a card-setting row holder's operation icon, title and drag handle to views found by id,
 * and clears them again in unbind. The drag handle is looked up as a plain View with no type
 * check, while the other two must match their declared types. unbind throws if called after the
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

import com.pelvara.app.oa.R;

public class CardSettingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CardSettingAdapter.ViewHolder target;

  @UiThread
  public CardSettingAdapter$ViewHolder_ViewBinding(CardSettingAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivOperation = Utils.findRequiredViewAsType(source, R.id.iv_operation, "field 'ivOperation'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.viewListMove = Utils.findRequiredView(source, R.id.iv_list_move, "field 'viewListMove'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CardSettingAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOperation = null;
    target.tvTitle = null;
    target.viewListMove = null;
  }
}
