/*
 * ListView adapter that shows clue records using the customer item layout, one row per ClueModel.
 * It reuses row views through a holder stored in each view's tag.
 */
package com.pelvara.oa.crm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.model.ClueModel;

import java.util.List;

public class ClueAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes to it appear only after
     * notifyDataSetChanged.
     */
    private final List<ClueModel> mItems;
    private final LayoutInflater mInflater;

    public ClueAdapter(Context context, List<ClueModel> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ClueModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so they do not stay stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ClueViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_customer, parent, false);
            holder = new ClueViewHolder();
            holder.name = (TextView) view.findViewById(R.id.customer_name);
            holder.industry = (TextView) view.findViewById(R.id.customer_category);
            holder.contact = (TextView) view.findViewById(R.id.contacts);
            holder.phone = (TextView) view.findViewById(R.id.phone);
            view.setTag(holder);
        } else {
            holder = (ClueViewHolder) view.getTag();
        }

        ClueModel item = getItem(position);
        holder.name.setText(item.name);
        holder.industry.setText(item.industry);
        holder.contact.setText(item.contact);
        // Builds the phone line from mobile and phone, joined by two spaces when both are present;
        // when only one is present, it is shown alone.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(item.mobile)) {
            sb.append(item.mobile);
        }
        if (!TextUtils.isEmpty(item.phone)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(item.phone);
        }
        // Visibility is set in both branches because a recycled row may still be hidden from an
        // earlier clue that had no numbers.
        if (TextUtils.isEmpty(sb)) {
            holder.phone.setVisibility(View.GONE);
        } else {
            holder.phone.setVisibility(View.VISIBLE);
            holder.phone.setText(sb.toString());
        }

        return view;
    }
}
