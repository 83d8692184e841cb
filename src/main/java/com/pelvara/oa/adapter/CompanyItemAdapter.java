/*
 * Backs a list with one row per company model. It inflates company_list_item only when no recycled
 * view is given, and it sets both text views on every call, so a reused row never shows stale
 * text.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CompanyModel;

import java.util.List;

/**
 * The companies a user belongs to (ChoiceCompanyActivity): company name, and the user's job
 * title there.
 */
public class CompanyItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<CompanyModel> companies;

    public CompanyItemAdapter(Context context, List<CompanyModel> companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem still needs a real list and a position below
        // getCount.
        return companies == null ? 0 : companies.size();
    }

    @Override
    public CompanyModel getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not the company.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.company_list_item, parent, false);
        }
        CompanyModel company = getItem(position);
        // Uses the nested company info's full name, and falls back to the model's own fullname
        // when the nested object or its name is null. For example, with companyInfo set but
        // companyInfo.fullname null, the row shows company.fullname.
        String name = company.companyInfo != null && company.companyInfo.fullname != null
                ? company.companyInfo.fullname : company.fullname;
        ((TextView) convertView.findViewById(R.id.company_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.job_title)).setText(company.jobTitle);
        return convertView;
    }
}
