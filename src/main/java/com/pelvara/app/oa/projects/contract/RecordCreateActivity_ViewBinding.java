/*
 * Binds the views of the record-creation layout to fields of RecordCreateActivity and releases
 * them again. The constructor looks up each required view by id in source and casts it to its
 * field's type; unbind clears the same fields once, and the target reference doubles as the flag
 * that binding is still active.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsDetailView;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;

public class RecordCreateActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; a null value means the bindings were already cleared.
   */
  private RecordCreateActivity target;

  @UiThread
  public RecordCreateActivity_ViewBinding(RecordCreateActivity target, View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is missing from source or the
    // view has another type, so layout ids and field types must match.
    target.contractName = Utils.findRequiredViewAsType(source, R.id.contract_name, "field 'contractName'", GeneralItemView.class);
    target.contractTerms = Utils.findRequiredViewAsType(source, R.id.contract_terms, "field 'contractTerms'", GeneralItemView.class);
    target.paymentAmount = Utils.findRequiredViewAsType(source, R.id.payment_amount, "field 'paymentAmount'", GeneralItemView.class);
    target.paymentType = Utils.findRequiredViewAsType(source, R.id.payment_type, "field 'paymentType'", GeneralItemView.class);
    target.paymentDate = Utils.findRequiredViewAsType(source, R.id.payment_date, "field 'paymentDate'", GeneralItemView.class);
    target.paymenter = Utils.findRequiredViewAsType(source, R.id.paymenter, "field 'paymenter'", GeneralItemView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
    target.paymentFileContainer = Utils.findRequiredViewAsType(source, R.id.payment_file_container, "field 'paymentFileContainer'", LinearLayout.class);
    target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
    target.paymentPicContainer = Utils.findRequiredViewAsType(source, R.id.payment_pic_container, "field 'paymentPicContainer'", ContractImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.contractTermsDetail = Utils.findRequiredViewAsType(source, R.id.contract_terms_detail, "field 'contractTermsDetail'", ContractTermsDetailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the field nulled before the views are cleared, so a second unbind
    // call hits the null check and throws instead of running twice.
    RecordCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to the layout's views after
    // unbinding.
    target.contractName = null;
    target.contractTerms = null;
    target.paymentAmount = null;
    target.paymentType = null;
    target.paymentDate = null;
    target.paymenter = null;
    target.contractNote = null;
    target.paymentFileContainer = null;
    target.contractFile = null;
    target.paymentPicContainer = null;
    target.scrollView = null;
    target.contractTermsDetail = null;
  }
}
