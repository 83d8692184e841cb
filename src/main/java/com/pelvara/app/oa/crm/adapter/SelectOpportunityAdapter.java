/*
 * Shows opportunities with a name, a customer name and a checkbox, allowing at most one to be
 * selected. The choice lives in the adapter's own field, seeded by the constructor. A tap on the
 * checked row clears it to null, a tap on any other row replaces it, and the whole list is rebound
 * so the old row unchecks. Callers read the result through getSelectedOpportunity, since no
 * callback is fired.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectOpportunityAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OpportunityModel> opportunities;
    /**
     * Null means nothing is selected. Rows compare by getId(), so a seeded object with the same id
     * checks its row even when it is a different instance.
     */
    private OpportunityModel selectedOpportunity;
    private CustomerModel customer;

    /**
     * customer may be null; it only supplies a fallback name for rows without one.
     */
    public SelectOpportunityAdapter(Context context, List<OpportunityModel> opportunityModels, OpportunityModel selectedOpportunity, CustomerModel customer) {
        this.context = context;
        this.opportunities = opportunityModels;
        this.selectedOpportunity = selectedOpportunity;
        this.customer = customer;
    }

    /**
     * Returns the constructor's value until a tap happens, then the last tapped row, or null after
     * the checked row was tapped again.
     */
    public OpportunityModel getSelectedOpportunity() {
        return selectedOpportunity;
    }

    @Override
    public int getItemCount() {
        return opportunities == null ? 0 : opportunities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 0 gets a 5dp top gap; other rows are reset to zero because holders are recycled.
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            layoutParams.setMargins(0, Utils.dp2px(5f), 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        }
        final OpportunityModel opportunity = opportunities.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        myHolder.nameView.setText(opportunity.getName());
        // Falls back to the given customer's name only when the opportunity has no customer name
        // and a customer was supplied. Otherwise the opportunity's own value is shown, even if
        // empty.
        if (TextUtils.isEmpty(opportunity.getCustomerName()) && customer != null) {
            myHolder.customerView.setText(customer.getName());
        } else {
            myHolder.customerView.setText(opportunity.getCustomerName());
        }
        if (selectedOpportunity != null && selectedOpportunity.getId() == opportunity.getId()) {
            myHolder.checkBox.setChecked(true);
        } else {
            myHolder.checkBox.setChecked(false);
        }
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tapping the checked row clears the choice; tapping any other row replaces it.
                if (selectedOpportunity != null && selectedOpportunity.getId() == opportunity.getId()) {
                    selectedOpportunity = null;
                } else {
                    selectedOpportunity = opportunity;
                }
                // Rebinds every row so the previously checked one unchecks.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_opportunity_list_item, parent, false);
        return new MyViewHolder(view);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, customerView;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_opportunity_name);
            customerView = view.findViewById(R.id.tv_customer_name);
            checkBox = view.findViewById(R.id.cb_select_opportunity);
        }
    }
}
