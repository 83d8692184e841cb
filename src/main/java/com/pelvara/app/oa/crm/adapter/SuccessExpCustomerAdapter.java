/*
 * Lists SuccessExpCustomerModel entries in a RecyclerView, one row per customer from
 * item_success_exp_customer, showing the company name and how many shared-info entries it holds.
 * onBindViewHolder takes the model at the holder's adapter position, adjusts the row's top margin
 * and fills the two views of MyViewHolder. Row clicks are passed with that position to the
 * listener set via setOnItemClickListener.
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
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SuccessExpCustomerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SuccessExpCustomerModel> customerModels;
    private RecyclerViewOnItemClickListener itemClickListener;

    public SuccessExpCustomerAdapter(Context context, List<SuccessExpCustomerModel> customerModels) {
        this.context = context;
        this.customerModels = customerModels;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return customerModels == null ? 0 : customerModels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int _position = holder.getAdapterPosition();
        SuccessExpCustomerModel customerModel = customerModels.get(_position);
        // The first row gets a top margin from Utils.dp2px(5.0F) and all others get 0. The reset
        // matters because holders are recycled between positions.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (_position == 0) {
            layoutParams.topMargin = Utils.dp2px(5.0F);
        } else {
            layoutParams.topMargin = 0;
        }

        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.customerNameView.setText(customerModel.companyName);
            // The count is CollectionUtils.size of the sharedInfo list rendered as a decimal
            // string, so a customer with three entries shows 3.
            viewHolder.expCountView.setText(String.valueOf(CollectionUtils.size(customerModel.sharedInfo)));

            // Each bind attaches a fresh listener that captures this bind's position.
            // itemClickListener is looked up only when the row is clicked.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, _position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_success_exp_customer, parent, false);
        return new MyViewHolder(view);
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView customerNameView;
        public TextView expCountView;

        public MyViewHolder(View itemView) {
            super(itemView);
            customerNameView = itemView.findViewById(R.id.tv_customer_name);
            expCountView = itemView.findViewById(R.id.tv_exp_count);
        }
    }
}
