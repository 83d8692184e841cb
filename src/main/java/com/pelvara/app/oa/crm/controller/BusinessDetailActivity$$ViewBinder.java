/*
 * Fills the view fields of BusinessDetailActivity from its layout when ButterKnife.bind is called
 * on it, and nulls them again on unbind. bind must run before any of those fields is used;
 * BusinessDetailActivity calls it right after setContentView.
 */
package com.pelvara.app.oa.crm.controller;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

public class BusinessDetailActivity$$ViewBinder<T extends BusinessDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field is found by its resource id, cast to the declared type and assigned to the
     * target. findRequiredView fails with the quoted field description if the id is missing from
     * the layout.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mAppBarLayout = (AppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appbar, "field 'mAppBarLayout'"), R.id.appbar, "field 'mAppBarLayout'");
        target.mCollapsingToolbarLayout = (CollapsingToolbarLayout) finder.castView((View) finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'"), R.id.collapsing_toolbar, "field 'mCollapsingToolbarLayout'");
        target.tvReplaceCustomer = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_replace_customer, "field 'tvReplaceCustomer'"), R.id.tv_replace_customer, "field 'tvReplaceCustomer'");
        target.tvCompanyTop = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_company_name, "field 'tvCompanyTop'"), R.id.tv_company_name, "field 'tvCompanyTop'");
        target.tvLegalPerson = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_legal_person, "field 'tvLegalPerson'"), R.id.tv_legal_person, "field 'tvLegalPerson'");
        target.tvRegisterMoney = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_register_money, "field 'tvRegisterMoney'"), R.id.tv_register_money, "field 'tvRegisterMoney'");
        target.tvRegisterDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_register_date, "field 'tvRegisterDate'"), R.id.tv_register_date, "field 'tvRegisterDate'");
        target.tvCompany = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'"), R.id.tv_company, "field 'tvCompany'");
        target.tvAddress = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'"), R.id.tv_address, "field 'tvAddress'");
        target.tvBusinessScope = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_business_scope, "field 'tvBusinessScope'"), R.id.tv_business_scope, "field 'tvBusinessScope'");
        target.tvGotoShuidi = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_goto_shuidi, "field 'tvGotoShuidi'"), R.id.tv_goto_shuidi, "field 'tvGotoShuidi'");
    }

    @Override
    public void unbind(T target) {
        target.mAppBarLayout = null;
        target.mCollapsingToolbarLayout = null;
        target.tvReplaceCustomer = null;
        target.tvCompanyTop = null;
        target.tvLegalPerson = null;
        target.tvRegisterMoney = null;
        target.tvRegisterDate = null;
        target.tvCompany = null;
        target.tvAddress = null;
        target.tvBusinessScope = null;
        target.tvGotoShuidi = null;
    }
}
