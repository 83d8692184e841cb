/*
 * Shows CustomerModel entries as rows with the customer's name, a formatted update time and an
 * avatar whose click listener receives this adapter and the row's item; callback is kept through
 * setCallback.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

public class CustomerResourceListAdapter extends BaseAdapter {

    CustomerResourceCallback callback;
    Context mContext;
    List<CustomerModel> mList;
    public CustomerResourceListAdapter(Context context, List<CustomerModel> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null.
        return mList.size();
    }

    @Override
    public CustomerModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerViewHolder holder;
        if (null == convertView) {
            holder = new CustomerViewHolder();
            // Inflated with a null parent, so the row root's layout attributes from XML are not
            // applied against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_resource_list_item, null, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.updateTime = (TextView) convertView.findViewById(R.id.time);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_iv);
            convertView.setTag(holder);
        } else {
            holder = (CustomerViewHolder) convertView.getTag();
        }
        final CustomerModel item = getItem(position);
        holder.name.setText(item.getName());
        // updatedAt is turned into a String, because that is what ScreenTextUtils.formatDate takes.
        holder.updateTime.setText("更新时间：" + ScreenTextUtils.formatDate(String.valueOf(item.updatedAt)));


        // A new listener per bind, so it carries the item now at this position rather than one
        // from before recycling.
        holder.avatarView.setOnClickListener(new CustomerAvatarClickListener(this,item));

        return convertView;
    }


    public void setCallback(CustomerResourceCallback callback) {
        this.callback = callback;
    }
}
