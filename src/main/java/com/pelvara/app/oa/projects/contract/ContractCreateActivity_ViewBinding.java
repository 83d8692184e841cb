/*
 * Connects a ContractCreateActivity to its layout: the constructor finds fourteen views under
 * source by id and assigns each to the matching activity field, and unbind nulls those same
 * fields. The binding holds the activity until unbind, which may run only once; a second call
 * throws IllegalStateException.
 */
package com.pelvara.app.oa.projects.contract;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.ContractImageView;
import com.pelvara.app.oa.projects.contract.view.ContractTermsView;

public class ContractCreateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeated call.
   */
  private ContractCreateActivity target;

  @UiThread
  public ContractCreateActivity_ViewBinding(ContractCreateActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing under source or the view is not of the given
    // class; the quoted string names the field in that error.
    target.llDefaultLayout = Utils.findRequiredViewAsType(source, R.id.llDefaultLayout, "field 'llDefaultLayout'", LinearLayout.class);
    target.llCustomerLayout = Utils.findRequiredViewAsType(source, R.id.llCustomerLayout, "field 'llCustomerLayout'", LinearLayout.class);
    target.llRemark = Utils.findRequiredViewAsType(source, R.id.llRemark, "field 'llRemark'", LinearLayout.class);
    target.llTermsLayout = Utils.findRequiredViewAsType(source, R.id.llTermsLayout, "field 'llTermsLayout'", LinearLayout.class);
    target.tvRemarkStar = Utils.findRequiredViewAsType(source, R.id.tvRemarkStar, "field 'tvRemarkStar'", TextView.class);
    target.tvTermStar = Utils.findRequiredViewAsType(source, R.id.tvTermStar, "field 'tvTermStar'", TextView.class);
    target.contractNote = Utils.findRequiredViewAsType(source, R.id.contract_note, "field 'contractNote'", EditText.class);
    target.contractTermsContainer = Utils.findRequiredViewAsType(source, R.id.contract_terms_container, "field 'contractTermsContainer'", ContractTermsView.class);
    target.contractFileContainer = Utils.findRequiredViewAsType(source, R.id.contract_file_container, "field 'contractFileContainer'", LinearLayout.class);
    target.contractTerms = Utils.findRequiredViewAsType(source, R.id.contract_terms, "field 'contractTerms'", LinearLayout.class);
    target.terms_diget_completed = Utils.findRequiredViewAsType(source, R.id.terms_diget_completed, "field 'terms_diget_completed'", TextView.class);
    target.contractFile = Utils.findRequiredViewAsType(source, R.id.contract_file, "field 'contractFile'", LinearLayout.class);
    // The contractImageView field is filled from the view with id contract_pic_container, so the
    // id and the field name differ here.
    target.contractImageView = Utils.findRequiredViewAsType(source, R.id.contract_pic_container, "field 'contractImageView'", ContractImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContractCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the binding stops holding the activity before any field
    // is touched.
    this.target = null;

    // Nulls the same fourteen fields set in the constructor, so the activity no longer holds the
    // views once unbound.
    target.llDefaultLayout = null;
    target.llCustomerLayout = null;
    target.llRemark = null;
    target.llTermsLayout = null;
    target.tvRemarkStar = null;
    target.tvTermStar = null;
    target.contractNote = null;
    target.contractTermsContainer = null;
    target.contractFileContainer = null;
    target.contractTerms = null;
    target.terms_diget_completed = null;
    target.contractFile = null;
    target.contractImageView = null;
    target.scrollView = null;
  }
}
