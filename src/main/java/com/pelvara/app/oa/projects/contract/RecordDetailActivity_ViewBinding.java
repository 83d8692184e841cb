/*
 * Binds the views of a RecordDetailActivity layout to that activity's fields, and later clears
 * them. The constructor finds each view by id under the given source view, checks it against the
 * stated class, and stores it in the matching field on the target. unbind nulls those same fields
 * and drops this binding's own reference to the target. The constructor runs once, before unbind,
 * and unbind may succeed only once.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.AvatarView;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.GeneralSingleItemView;

/**
 * Implements Unbinder so whoever keeps this binding can release the activity's view references
 * when they are no longer needed.
 */
public class RecordDetailActivity_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind; once it is null, the binding is spent and a second unbind fails.
   */
  private RecordDetailActivity target;

  /**
   * Must be called on the main thread; source is the root view under which every id below is
   * looked up.
   */
  @UiThread
  public RecordDetailActivity_ViewBinding(RecordDetailActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the quoted field, if the id is missing under source or
    // the view is not of the stated class. A layout that drops or retypes one of these ids fails
    // here when binding, not later when the field is used.
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", TextView.class);
    target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
    target.paymentAmount = Utils.findRequiredViewAsType(source, R.id.payment_amount, "field 'paymentAmount'", GeneralSingleItemView.class);
    target.paymentType = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentType'", GeneralSingleItemView.class);
    target.paymentDate = Utils.findRequiredViewAsType(source, R.id.payment_date, "field 'paymentDate'", GeneralSingleItemView.class);
    target.paymentPsn = Utils.findRequiredViewAsType(source, R.id.payment_psn, "field 'paymentPsn'", GeneralSingleItemView.class);
    target.approvalRecord = Utils.findRequiredViewAsType(source, R.id.approval_record, "field 'approvalRecord'", GeneralSingleItemView.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'layoutBottom'", RelativeLayout.class);
    // Uses findRequiredView with no class argument, so the only check is that the view exists;
    // bottomRetract below is bound the same way.
    target.commentLayoutLine = Utils.findRequiredView(source, R.id.comment_layout_line, "field 'commentLayoutLine'");
    target.bottomDelete = Utils.findRequiredViewAsType(source, R.id.bottom_delete, "field 'bottomDelete'", TextView.class);
    target.bottomEdit = Utils.findRequiredViewAsType(source, R.id.bottom_edit, "field 'bottomEdit'", TextView.class);
    target.bottomReject = Utils.findRequiredViewAsType(source, R.id.bottom_reject, "field 'bottomReject'", TextView.class);
    target.bottomApproval = Utils.findRequiredViewAsType(source, R.id.bottom_approval, "field 'bottomApproval'", TextView.class);
    target.bottomAbolish = Utils.findRequiredViewAsType(source, R.id.bottom_abolish, "field 'bottomAbolish'", TextView.class);
    target.bottomRetract = Utils.findRequiredView(source, R.id.bottom_retract, "field 'bottomRetract'");
    target.paymentFileLayout = Utils.findRequiredViewAsType(source, R.id.payment_file_layout, "field 'paymentFileLayout'", LinearLayout.class);
    target.recordPicContainer = Utils.findRequiredViewAsType(source, R.id.record_pic_container, "field 'recordPicContainer'", ContractImageView.class);
    target.picLayout = Utils.findRequiredViewAsType(source, R.id.pic_layout, "field 'picLayout'", LinearLayout.class);
    target.photoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'photoView'", AvatarView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.tv_content11 = Utils.findRequiredViewAsType(source, R.id.tv_content11, "field 'tv_content11'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.contractLayout = Utils.findRequiredViewAsType(source, R.id.contract_layout, "field 'contractLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordDetailActivity target = this.target;
    // A repeated call fails loudly instead of passing silently, because the first call left target
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the activity reachable for the field resets below, after the binding's
    // own reference is gone.
    this.target = null;

    // Clears exactly the fields the constructor set; a field bound in the constructor needs a
    // matching reset here, or the activity keeps holding that view.
    target.contractNote = null;
    target.paymentFileContainer = null;
    target.paymentAmount = null;
    target.paymentType = null;
    target.paymentDate = null;
    target.paymentPsn = null;
    target.approvalRecord = null;
    target.layoutBottom = null;
    target.commentLayoutLine = null;
    target.bottomDelete = null;
    target.bottomEdit = null;
    target.bottomReject = null;
    target.bottomApproval = null;
    target.bottomAbolish = null;
    target.bottomRetract = null;
    target.paymentFileLayout = null;
    target.recordPicContainer = null;
    target.picLayout = null;
    target.photoView = null;
    target.username = null;
    target.date = null;
    target.tv_content11 = null;
    target.tvType = null;
    target.contractLayout = null;
  }
}
