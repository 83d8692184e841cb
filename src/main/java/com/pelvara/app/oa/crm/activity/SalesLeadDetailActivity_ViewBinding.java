/*
 * Fills the @BindView fields of SalesLeadDetailActivity from a view tree and later clears them.
 * The constructor looks up each field's view by id and type; unbind nulls the same fields and can
 * run only once.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.ExpandableTextView;

/**
 * Implements Unbinder, so the object returned at binding time is what unbind must later be called
 * on.
 */
public class SalesLeadDetailActivity_ViewBinding implements Unbinder {
    private SalesLeadDetailActivity target;

    @UiThread
    public SalesLeadDetailActivity_ViewBinding(SalesLeadDetailActivity target, View source) {
        this.target = target;

        target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
        target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
        target.mTvLegalPerson = Utils.findRequiredViewAsType(source, R.id.tv_legal_person, "field 'mTvLegalPerson'", TextView.class);
        target.mTvRegisterMoney = Utils.findRequiredViewAsType(source, R.id.tv_register_money, "field 'mTvRegisterMoney'", TextView.class);
        target.mTvFoundTime = Utils.findRequiredViewAsType(source, R.id.tv_found_time, "field 'mTvFoundTime'", TextView.class);
        target.mTvMainScope = Utils.findRequiredViewAsType(source, R.id.tv_main_scope, "field 'mTvMainScope'", ExpandableTextView.class);
        target.mSimilarRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_similar_company, "field 'mSimilarRecyclerView'", RecyclerView.class);
        target.mBtnContactCompany = Utils.findRequiredViewAsType(source, R.id.btn_contact_company, "field 'mBtnContactCompany'", TextView.class);
        target.mBtnConvertCustomer = Utils.findRequiredViewAsType(source, R.id.btn_convert_customer, "field 'mBtnConvertCustomer'", TextView.class);
        target.mCoverLayout = Utils.findRequiredView(source, R.id.cover_layout, "field 'mCoverLayout'");
    }

    @CallSuper
    @Override
    public void unbind() {
        // Clearing target first makes a second unbind call throw IllegalStateException instead of
        // clearing the fields again.
        SalesLeadDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the view fields lets the activity's view tree be freed even if the activity
        // object stays reachable.
        target.mIvBack = null;
        target.mIvClose = null;
        target.mTvCompanyName = null;
        target.mTvLocation = null;
        target.mTvLegalPerson = null;
        target.mTvRegisterMoney = null;
        target.mTvFoundTime = null;
        target.mTvMainScope = null;
        target.mSimilarRecyclerView = null;
        target.mBtnContactCompany = null;
        target.mBtnConvertCustomer = null;
        target.mCoverLayout = null;
    }
}
