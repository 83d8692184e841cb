/*
 * Lists customers with their name, last update time and score, and sends row taps with the row's
 * position to an optional listener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class CustomerInsightAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> customers;
    private RecyclerViewOnItemClickListener itemClickListener;

    public CustomerInsightAdapter(Context context, List<CustomerModel> customers) {
        this.context = context;
        this.customers = customers;
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder) viewHolder;
        // The click handler below reports this position, which is captured at bind time.
        final int position = viewHolder.getAdapterPosition();
        final CustomerModel customerModel = customers.get(position);
        holder.a.setText(customerModel.getName());
        // updatedAt is turned into a string before it is formatted, and a fixed label is added
        // after two spaces.
        holder.b.setText(DateUtils.formatTime(String.valueOf(customerModel.updatedAt)) + "  更新");
        // The cast to int drops any fractional part of the score before it is shown.
        holder.c.setText(String.valueOf((int) customerModel.customerScore));

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_customer_insight, viewGroup, false);
        return new MyViewHolder(view);
    }


    /**
     * Holds the name, time and score text views, which are looked up once per inflated row.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView a;
        TextView b;
        TextView c;

        public MyViewHolder(View itemView) {
            super(itemView);
            a = itemView.findViewById(R.id.tv_customer_name);
            b = itemView.findViewById(R.id.tv_time);
            c = itemView.findViewById(R.id.tv_index);
        }
    }

    /**
     * The listener may stay null, in which case taps do nothing.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
