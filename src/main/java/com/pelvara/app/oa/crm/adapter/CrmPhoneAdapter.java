/*
 * Binds a RecyclerView of phone numbers from CustomerAndContactPhone entries. Each row shows an
 * optional owner name above the number, and taps are forwarded to an optional item listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

public class CrmPhoneAdapter extends RecyclerView.Adapter {

    private List<CustomerAndContactPhone> phones;
    private Context context;
    private RecyclerViewOnItemClickListener itemClickListener;

    public CrmPhoneAdapter(Context context, List<CustomerAndContactPhone> accounts) {
        this.context = context;
        this.phones = accounts;
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return phones == null ? 0 : phones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        CustomerAndContactPhone phone = phones.get(position);

        // A row without a name hides the name view. The else branch shows it and sets the text.
        if(TextUtils.isEmpty(phone.getName())) {
            viewHolder.nameView.setVisibility(View.GONE);
        } else {
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(phone.getName());
        }
        // The number is set on every bind, even when the name view is hidden.
        viewHolder.phoneView.setText(phone.getPhone());

        // The click handler is installed only when a listener is set. It passes the row view and
        // the position captured at bind time.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    itemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_phone_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Holds the name and number views, looked up once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, phoneView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.phone_owner_name);
            phoneView = itemView.findViewById(R.id.phone_number);
        }
    }
}
