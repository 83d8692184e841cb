/*
 * Shows a two-row summary for one contract, built in memory rather than fetched. loadRecordList
 * copies payReceive into the first row and invoice into the second. bindRecordItem then fills
 * labels, amounts and counts from whichever of the two is set. onAttach takes recordType and
 * contractModel from the arguments and the host activity. An OnContractEvent of type 11 swaps
 * contractModel and rebuilds the rows.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractRecordListActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 应收应付记录
 */

public class ContractRecordFragment extends ContractBaseListFragment {
    /**
     * Comes from the "type" argument, defaulting to 2. The value 2 picks one set of label strings
     * and row names, and any other value picks the other. It is passed unchanged to
     * ContractRecordListActivity.
     */
    private int recordType;
    /**
     * Stays null without arguments or when the host is not ContractDetailActivity. Both rows then
     * carry no amounts.
     */
    private ContractModel contractModel;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object entity) {
        bindRecordItem((ContractListViewHolder) holder, (ContractModel) entity);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createContractViewHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            recordType = bundle.getInt("type", 2);
            if (activity instanceof ContractDetailActivity) {
                contractModel = ((ContractDetailActivity) activity).getContractModel();
            }
        }
    }

    @Override
    protected void loadInitialData() {
        loadRecordList();
    }

    @Override
    protected boolean shouldAutoLoad() {
        return false;
    }

    /**
     * Each row from loadRecordList holds either payReceive or invoice, never both, so each branch
     * serves one row. A row with neither, as when contractModel is null, only gets its name set
     * and its count and detail views shown.
     */
    protected void bindRecordItem(final ContractListViewHolder holder, final ContractModel model) {
        if (model == null) {
            return;
        }
        holder.countView.setVisibility(View.VISIBLE);
        holder.detailView.setVisibility(View.VISIBLE);
        holder.nameView.setText(model.name);
        if (model.payReceive != null) {
            // 应收应付
            holder.firstLabelView.setText(recordType == 2 ?
                    getString(R.string.contract_amount_ys) : getString(R.string.contract_amount_yf));
            holder.secondLabelView.setText(recordType == 2 ?
                    getString(R.string.contract_amount_ds) : getString(R.string.contract_amount_df));
            holder.firstValueView.setText(ContractUtils.formatAmountText(model.payReceive.received));
            holder.secondValueView.setText(ContractUtils.formatAmountText(model.payReceive.receivables));
            holder.countView.setText(String.valueOf(model.payReceive.count));
        } else if (model.invoice != null) {
            // 开票收票
            holder.firstLabelView.setText(recordType == 2 ?
                    getString(R.string.contract_invoice_yk) : getString(R.string.contract_invoice_ys));
            holder.secondLabelView.setText(recordType == 2 ?
                    getString(R.string.contract_invoice_dk) : getString(R.string.contract_invoice_ds));
            holder.firstValueView.setText(ContractUtils.formatAmountText(model.invoice.received));
            holder.secondValueView.setText(ContractUtils.formatAmountText(model.invoice.receivables));
            holder.countView.setText(String.valueOf(model.invoice.count));
        }
        // Reads the holder's adapter position at click time, so the target depends on the row's
        // place in the list, not on the bound model. 3 and 4 are passed as given.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // first row opens the amount records, the second one the invoice records
                if (holder.getAdapterPosition() == 0) {
                    ContractRecordListActivity.startAction(activity, recordType, 3, contractModel);
                } else {
                    ContractRecordListActivity.startAction(activity, recordType, 4, contractModel);
                }
            }
        });
    }

    /**
     * The event's model replaces contractModel and both rows are rebuilt from it. Null events and
     * other types change nothing.
     */
    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == 11) {
            contractModel = event.model;
            loadRecordList();
        }
    }

    /**
     * Always yields exactly two rows, the amount row first, then the invoice row. The click
     * handler in bindRecordItem depends on that order.
     */
    private void loadRecordList() {
        List<ContractModel> list = new ArrayList<>();
        ContractModel model1 = new ContractModel();
        model1.name = ContractUtils.getRecordLabel(getResources(), recordType);
        if (contractModel != null) {
            model1.payReceive = contractModel.payReceive;
        }
        list.add(model1);

        ContractModel model2 = new ContractModel();
        model2.name = recordType == 2 ? getString(R.string.contract_invoice_record) : getString(R.string.contract_debit_record);
        if (contractModel != null) {
            model2.invoice = contractModel.invoice;
        }
        list.add(model2);
        setData(list);
    }

    protected ContractListViewHolder createContractViewHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }
}
