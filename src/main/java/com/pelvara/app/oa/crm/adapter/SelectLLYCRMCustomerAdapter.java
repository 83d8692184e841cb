/*
 * Shows LLYCRM customers in the same row layout as the regular customer list, filling it from
 * other fields: name, contact, product name and update time. Selection works the same way. On each
 * tap the caller's list is edited in place, matched by getCusId(), and mode 1002 replaces the
 * selection. A full rebind then follows, and the optional argument-free callback fires. The deal
 * icon and the distance field are hidden on every bind.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.LLYCRMCustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectLLYCRMCustomerAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<LLYCRMCustomerModel> customers;
    /**
     * Caller's list, kept by reference. Entries are matched by getCusId() only, so separate
     * instances with equal ids count as the same customer.
     */
    private List<LLYCRMCustomerModel> selectedCustomers;
    private int selectMode;
    private OnSelectCallback selectCallback;

    public interface OnSelectCallback {
        void onSelect();
    }

    public SelectLLYCRMCustomerAdapter(List<LLYCRMCustomerModel> customerModels, Activity context, List<LLYCRMCustomerModel> selectedCustomerModels, int selectMode,
                                       OnSelectCallback selectCallback) {
        this.customers = customerModels;
        this.selectedCustomers = selectedCustomerModels;
        this.selectMode = selectMode;
        inflater = LayoutInflater.from(context);
        this.selectCallback = selectCallback;
    }

    /**
     * Removes the first entry with the same getCusId(), if any. Without a match the list stays as
     * it was.
     */
    private void removeCustomer(LLYCRMCustomerModel c) {
        int removedPos = -1;
        for (int i = 0, N = selectedCustomers.size(); i < N; i++) {
            if (selectedCustomers.get(i).getCusId() == c.getCusId()) {
                removedPos = i;
                break;
            }
        }
        if (removedPos >= 0) {
            selectedCustomers.remove(removedPos);
        }
    }

    /**
     * Linear scan that stops at the first entry with an equal getCusId().
     */
    private boolean isCustomerSelected(LLYCRMCustomerModel c) {
        boolean isFind = false;
        for (LLYCRMCustomerModel clientModel : selectedCustomers) {
            if (clientModel.getCusId() == c.getCusId()) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    public void setShowDistance(boolean showDistance) {
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Top margin is 5dp on row 0 and zero elsewhere, reset each bind because holders are
        // recycled.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = Utils.dp2px(5f);
        } else {
            layoutParams.topMargin = 0;
        }
        final LLYCRMCustomerModel customerModel = customers.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.titleView.setText(customerModel.getCusName());
        // The layout's status view shows the contact, and its owner view shows the product name;
        // the view names come from the shared layout.
        viewHolder.statusView.setText(customerModel.getContact());
        viewHolder.ownerView.setText(customerModel.getProductName());
        // The update time is shown as the model returns it, with only the fixed suffix added.
        viewHolder.timeView.setText(customerModel.getUpdatedTime() + "更新");
        // The checkbox is set on every bind so a reused holder never shows another customer's
        // state.
        if (isCustomerSelected(customerModel)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // Both extra views are hidden on every bind, so nothing a holder showed earlier carries
        // over.
        viewHolder.approvedIcon.setVisibility(View.GONE);
        viewHolder.distanceView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A selected customer is removed. An unselected one is appended, or in mode 1002
                // replaces the current choice.
                if (isCustomerSelected(customerModel)) {
                    removeCustomer(customerModel);
                } else {
                    // 1002: single-select mode, only one customer stays selected
                    if (selectMode == 1002) {
                        selectedCustomers.clear();
                        selectedCustomers.add(customerModel);
                    } else {
                        selectedCustomers.add(customerModel);
                    }
                }
                // Rebinds all rows because in mode 1002 another row may have just lost its check.
                notifyDataSetChanged();
                // Fires only when a callback was given, and only after the selection list and rows
                // are updated.
                if (selectCallback != null) {
                    selectCallback.onSelect();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_customer_list_item, parent, false);
        return new MyViewHolder(view);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView ownerView;
        public TextView timeView;
        public CheckBox checkBox;
        public TextView statusView;
        public TextView distanceView;
        public ImageView approvedIcon;

        public MyViewHolder(View view) {
            super(view);
            // The row takes the clicks, and the checkbox is made non-focusable and non-clickable,
            // so taps on the box also reach the row's listener.
            view.setClickable(true);
            titleView = view.findViewById(R.id.title);
            ownerView = view.findViewById(R.id.tv_owner_name);
            timeView = view.findViewById(R.id.tv_update_time);
            checkBox = view.findViewById(R.id.select_customer_btn);
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
            statusView = view.findViewById(R.id.status);
            distanceView = view.findViewById(R.id.tv_distance);
            approvedIcon = view.findViewById(R.id.iv_approved);
        }
    }
}
