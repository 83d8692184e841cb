/*
 * Shows contracts with a name, shortened customer and owner names, an optional contract number, a
 * status icon and a checkbox. A tap does not change the selection here; it only hands the row view
 * and position to the listener set through setOnItemClickListener, so whoever listens must update
 * the selection and rebind. The checkbox reflects whether a contract with the same id is in the
 * selection list passed to the constructor, which this adapter reads but never modifies.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class SelectContractAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContractModel> contracts;
    private List<ContractModel> selectedContracts;
    private RecyclerViewOnItemClickListener itemClickListener;

    public SelectContractAdapter(Context context, List<ContractModel> contractModel, List<ContractModel> selectedContractModel) {
        this.context = context;
        this.contracts = contractModel;
        this.selectedContracts = selectedContractModel;
    }

    private boolean isContractSelected(ContractModel contractModel) {
        // Returns false without looping for a null contract or when ArrayUtils.isNotEmpty rejects
        // the selection list. Otherwise the first entry with an equal id counts as a match.
        if (contractModel == null || !ArrayUtils.isNotEmpty(selectedContracts)) {
            return false;
        }
        boolean isFind = false;
        for (ContractModel model : selectedContracts) {
            if (model.id == contractModel.id) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    @Override
    public int getItemCount() {
        return contracts == null ? 0 : contracts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myHolder = (MyViewHolder) holder;
        // The adapter position is read once and used for the margin test, the item lookup and the
        // click report, so a later click reports the position captured at bind time.
        final int adapterPosition = holder.getAdapterPosition();
        // Row 0 gets a 5dp top gap; every other row is reset to zero so a recycled holder does not
        // carry the gap along.
        if (adapterPosition == 0) {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) myHolder.itemView.getLayoutParams());
            layoutParams.setMargins(0, Utils.dp2px(5f), 0, 0);
            myHolder.itemView.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) myHolder.itemView.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            myHolder.itemView.setLayoutParams(layoutParams);
        }
        final ContractModel contract = contracts.get(adapterPosition);
        myHolder.nameView.setText(contract.name);
        // Customer names longer than 15 characters are cut to their first 15 plus "...". A
        // 20-character name shows its first 15 characters and the ellipsis, while one of exactly
        // 15 is shown whole.
        myHolder.customerView.setText(contract.customerName.length() <= 15 ? contract.customerName : contract.customerName.substring(0, 15) + "...");
        UserMeta ownerUser = contract.customerOwnerIdInfo;
        // The owner name uses a 4-character limit, e.g. a 6-character name becomes its first 4
        // characters plus "...". With no owner info the field is cleared so a recycled row does
        // not keep another contract's owner.
        if (ownerUser != null) {
            myHolder.ownerView.setText(ownerUser.fullname.length() <= 4 ? ownerUser.fullname : ownerUser.fullname.substring(0, 4) + "...");
        } else {
            myHolder.ownerView.setText("");
        }
        // An empty or null contract number hides the view entirely instead of leaving a blank
        // line.
        if (TextUtils.isEmpty(contract.contractNum)) {
            myHolder.numView.setVisibility(View.GONE);
        } else {
            myHolder.numView.setVisibility(View.VISIBLE);
            myHolder.numView.setText(contract.contractNum);
        }
        if (isContractSelected(contract)) {
            myHolder.checkBox.setChecked(true);
        } else {
            myHolder.checkBox.setChecked(false);
        }
        // dealStatus 1 shows the approved icon, 2 shows the refund icon, and any other value hides
        // the icon. Every branch sets visibility because holders are reused.
        if (contract.dealStatus == 1) {
            myHolder.statusView.setVisibility(View.VISIBLE);
            myHolder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_customer_list_approved));
        } else if (contract.dealStatus == 2) {
            myHolder.statusView.setVisibility(View.VISIBLE);
            myHolder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_contract_list_refund));
        } else {
            myHolder.statusView.setVisibility(View.GONE);
        }
        // The tap is only forwarded, and nothing happens when no listener has been set.
        myHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_contract, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Rows bound earlier read this field at click time, so a listener set after binding still
     * receives their clicks.
     */
    public void setOnItemClickListener(RecyclerViewOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, customerView, ownerView, numView;
        public CheckBox checkBox;
        public ImageView statusView;

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_contract_name);
            customerView = view.findViewById(R.id.tv_contract_customer);
            ownerView = view.findViewById(R.id.tv_contract_owner_name);
            numView = view.findViewById(R.id.tv_contract_num);
            checkBox = view.findViewById(R.id.cb_contract_select);
            statusView = view.findViewById(R.id.iv_status);
        }
    }
}
