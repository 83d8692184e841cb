/*
 * Connects HrmDetailActivity's annotated fields and click handlers to views found under a source
 * view, and later removes those links. The constructor looks up each required view by id, casts it
 * to the field's type and assigns it on the target. The two toggle buttons also get debounced
 * click listeners that call the activity's handlers. unbind clears the target's fields and the
 * listeners, using the button views kept here.
 */
package com.pelvara.app.oa.hrm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class HrmDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; the first unbind sets it to null, which lets a
   * second call be detected.
   */
  private HrmDetailActivity target;

  /**
   * Kept apart from the target's fields so the listeners can still be removed after those fields
   * are nulled.
   */
  private View tvMoreView;
  private View tvHintView;

  @UiThread
  public HrmDetailActivity_ViewBinding(final HrmDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not in the layout or the view has another type,
    // naming the quoted field in the message, so a layout change fails at bind time rather than as
    // a later null.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeTv'", TextView.class);
    target.toTv = Utils.findRequiredViewAsType(source, R.id.to, "field 'toTv'", TextView.class);

    View view;
    // The view is looked up once and used both for the field and for the click listener; the
    // description names both uses for the error message.
    view =Utils.findRequiredView(source, R.id.textview_more_btn, "field 'tvMore' and method 'onClickTextViewOpen'");
    target.tvMore = Utils.castView(view, R.id.textview_more_btn, "field 'tvMore'", TextView.class);
    tvMoreView=view;
    // The debouncing listener ignores clicks that arrive before a reset posted to the main thread
    // runs, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextViewOpen();
      }
    });

    view = Utils.findRequiredView(source, R.id.textview_hide_btn, "field 'tvHint' and method 'onClickTextViewHint'");
    target.tvHint = Utils.castView(view, R.id.textview_hide_btn, "field 'tvHint'", TextView.class);
    tvHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextViewHint();
      }
    });

    target.layoutHideInfo = Utils.findRequiredViewAsType(source, R.id.layout_hide_info, "field 'layoutHideInfo'", RelativeLayout.class);
    target.layoutMoreInfo = Utils.findRequiredViewAsType(source, R.id.layout_more_info, "field 'layoutMoreInfo'", LinearLayout.class);
    target.toWhoTv = Utils.findRequiredViewAsType(source, R.id.to_who, "field 'toWhoTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentTv'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    target.jobTitle = Utils.findRequiredViewAsType(source, R.id.jobtitle, "field 'jobTitle'", TextView.class);
    target.entryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'entryDate'", TextView.class);
    target.tvMoreCreater = Utils.findRequiredViewAsType(source, R.id.textview_more_creater, "field 'tvMoreCreater'", TextView.class);
    target.tvMoreAccepter = Utils.findRequiredViewAsType(source, R.id.textview_more_accepter, "field 'tvMoreAccepter'", TextView.class);
    target.regularizationDate = Utils.findRequiredViewAsType(source, R.id.regularization_date, "field 'regularizationDate'", TextView.class);
    target.regularizationLayout = Utils.findRequiredViewAsType(source, R.id.regularization_layout, "field 'regularizationLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HrmDetailActivity target = this.target;
    // A second unbind fails here instead of running against a null target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.timeTv = null;
    target.toTv = null;
    target.tvMore = null;
    target.tvHint = null;
    target.layoutHideInfo = null;
    target.layoutMoreInfo = null;
    target.toWhoTv = null;
    target.contentTv = null;
    target.name = null;
    target.department = null;
    target.jobTitle = null;
    target.entryDate = null;
    target.tvMoreCreater = null;
    target.tvMoreAccepter = null;
    target.regularizationDate = null;
    target.regularizationLayout = null;

    // Listeners are removed after the fields are cleared, through the views held in this object
    // rather than the now-null fields.
    tvMoreView.setOnClickListener(null);
    tvMoreView = null;
    tvHintView.setOnClickListener(null);
    tvHintView = null;

  }
}
