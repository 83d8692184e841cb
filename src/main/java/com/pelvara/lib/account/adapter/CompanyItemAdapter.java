/*
 * List adapter with one row per company, showing its organisation's full name. Rows are inflated
 * only when no recycled view is given.
 */
package com.pelvara.lib.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Profile;

import java.util.List;

/**
 * 选择公司列表的适配器：每行显示公司全称
 */
public class CompanyItemAdapter extends BaseAdapter {
    private final List<Profile.CompanyBean> companies;
    private final LayoutInflater inflater;

    public CompanyItemAdapter(Context context, List<Profile.CompanyBean> companies) {
        this.companies = companies;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index it directly, so they rely on
        // being called only for positions below this count.
        return companies == null ? 0 : companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow row order, not the company.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.company_list_item, parent, false);
        }
        TextView nameView = convertView.findViewById(R.id.company_name);
        Profile.CompanyBean company = companies.get(position);
        // A company without an organisation sets an empty name, so a recycled row never keeps
        // another company's text.
        nameView.setText(company.organization != null ? company.organization.fullname : "");
        return convertView;
    }
}
