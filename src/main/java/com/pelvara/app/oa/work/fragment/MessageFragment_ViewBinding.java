/*
 * Binds MessageFragment's six view fields and routes clicks on tvMe and tvReadAll to its onClick.
 * The constructor looks up each id in the source view and casts it to the field's type; Utils
 * throws an IllegalStateException naming the field when a required view is missing. The two
 * clickable views are also kept here, so unbind can detach their listeners after nulling the
 * fragment's fields. Unbind clears the target first, so a second call throws "Bindings already
 * cleared." The binding must be created on the UI thread, and CallSuper requires any subclass that
 * overrides unbind to call this version.
 */
package com.pelvara.app.oa.work.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class MessageFragment_ViewBinding implements Unbinder {
  private MessageFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View tvMeView;

  private View tvReadAllView;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    target.recyclerTitle = Utils.findRequiredViewAsType(source, R.id.recyclerTitle, "field 'recyclerTitle'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tvMe, "field 'tvMe' and method 'onClick'");
    target.tvMe = Utils.castView(view, R.id.tvMe, "field 'tvMe'", TextView.class);
    tvMeView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // handled, so a double tap does not toggle the tab twice or send mark-all-read twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvReadAll, "field 'tvReadAll' and method 'onClick'");
    target.tvReadAll = Utils.castView(view, R.id.tvReadAll, "field 'tvReadAll'", TextView.class);
    tvReadAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", CustomSwipeRefreshView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerTitle = null;
    target.tvMe = null;
    target.tvReadAll = null;
    target.emptyView = null;
    target.swipe = null;
    target.recycler = null;

    // Listeners are cleared after the fields are nulled, using the views stored here, because the
    // fragment no longer holds them.
    tvMeView.setOnClickListener(null);
    tvMeView = null;
    tvReadAllView.setOnClickListener(null);
    tvReadAllView = null;
  }
}
