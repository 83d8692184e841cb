/*
 * Shows the list of payment or receipt records, either for one contract (when a contract ID is
 * passed in) or across all contracts. onAttach reads the record type and contract ID from the
 * arguments, and loadPage sends them with the current filterParams to ContractsNetController,
 * filling the shared items list and the empty view. The tab bar's sort changes and the filter
 * panel both go through onFiltersReset, which merges their values into filterParams and reloads
 * from the first page. bindItem lays out refund records (type 3) differently from ordinary ones,
 * and each row opens the matching detail screen.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractRefundDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.contract.view.ContractTabOptionView;
import com.pelvara.design.OnSingleClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收付记录列表视图
 */
public class ContractRecordListFragment extends ContractBaseListFragment<RecordModel, ContractBaseListFragment.ContractListViewHolder> {
    /**
     * Null or empty means the list spans all contracts; this switches both the request category
     * and the row layout.
     */
    private String contractId;
    /**
     * Stays 0 only if the fragment has no arguments; otherwise onAttach sets it, defaulting to 2.
     */
    private int recordType = 0;

    @Override
    protected void initEmptyView() {
        // Type 2 picks the receipt wording and image, and any other type the payment ones; the
        // view starts hidden until a load finishes.
        emptyView.setTitle(getString(recordType == 2 ? R.string.contract_empty_record : R.string.contract_empty_pay_record));
        emptyView.setImage(recordType == 2 ? R.drawable.project_empty_rec_record : R.drawable.project_empty_pay_record);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * 类型为 2 且有合同 ID 时查询合同，随后隐藏底部栏和退款入口
     */
    private void hideRefundViews() {
        // Only runs for type 2 inside a single contract; other lists keep these views as they are.
        if (recordType != 2 || TextUtils.isEmpty(contractId)) {
            return;
        }
        ContractsNetController.getContract(contractId, new IResponseData<ContractModel>() {
            @Override
            public void onSuccess(ContractModel model) {
                // Whichever branch runs, any successful reply hides the comment divider, bottom
                // bar and refund entry.
                if (model == null || model.payReceive == null) {
                    commentLayoutLine.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    refundView.setVisibility(View.GONE);
                } else {
                    commentLayoutLine.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    refundView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void loadInitialData() {
        swipeLayout.setEnabled(true);
        // The tab bar is shown only when the host passes contract_display_tab_bar as true; it
        // defaults to hidden.
        if (getArguments().getBoolean("contract_display_tab_bar", false)) {
            initTabOption();
        }
    }

    private void initTabOption() {
        mContractTabOptionView.setVisibility(View.VISIBLE);
        // The left tab sorts by date and the middle tab by amount; the right tab is hidden because
        // only these two sorts exist.
        mContractTabOptionView.setLeftTabTitle(ContractUtils.getTimeHintLabel(getActivity(), recordType, 3));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountTitle(getActivity(), recordType, 3));
        mContractTabOptionView.isHideRightTab(true);
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {

            @Override
            public void onSearchClick() {

            }

            @Override
            public void onSignDateSortChanged(int payDateSort) {
                // A fresh map holding just this key is merged through onFiltersReset with dataType
                // 1, so the other filters stay in place.
                Map<String, String> params = new HashMap<>();
                params.put("payDateSort", String.valueOf(payDateSort));
                onFiltersReset(1, params);
            }

            @Override
            public void onAmountSortChanged(int amountSort) {
                Map<String, String> params = new HashMap<>();
                params.put("amountSort", String.valueOf(amountSort));
                onFiltersReset(1, params);
            }
        });
    }

    @Override
    protected void loadPage(final int page) {
        // Category 1 asks for records from all contracts and 2 for one contract's records.
        int recordCategory = TextUtils.isEmpty(contractId) ? 1 : 2;
        // The type filter is rewritten on every request, so a filter reset cannot drop it.
        setFilter("type", String.valueOf(recordType));
        ContractsNetController.listPayRecords(filterParams, page, contractId, recordCategory, new IResponseData<List<RecordModel>>() {
            @Override
            public void onSuccess(List<RecordModel> list) {
                if (list != null) {
                    // Page 0 replaces the list, and a later call appends to it; an empty later
                    // page sets state 2, which is the same state onLoad uses to mark the end of
                    // the list.
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    } else
                        swipeLayout.setState(list.size() == 0 ? 2 : 1);
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // This check runs even when the list is null, so a failed first load still shows
                // the empty view if nothing was loaded before.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                hideRefundViews();
            }

            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideLoading();
                hideSearchBackground();
            }
        });
    }

    @Override
    public void onFiltersReset(int dataType, Map<String, String> params) {
        super.onFiltersReset(dataType, params);
        if (params != null) {
            // dataType 1 carries server keys from the tab bar and is copied as is. Other callers
            // use the filter panel's keys, which are mapped here: signTimeStart becomes
            // payDateStart and signTimeFinish becomes payDateFinish.
            if (dataType == 1) {
                filterParams.putAll(params);
            } else {
                setFilter("status", params.get("status"));
                setFilter("payDateStart", params.get("signTimeStart"));
                setFilter("payDateFinish", params.get("signTimeFinish"));
                setFilter("payPsn", params.get("payPsn"));
            }
        }
        loadPage(0);
    }

    @Override
    protected ContractListViewHolder createViewHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }

    @Override
    protected void bindItem(ContractListViewHolder holder, final RecordModel record) {
        if (record == null) return;

        // Refund records (type 3) use fixed refund labels, and all other records take their labels
        // from the record type.
        holder.title.setText(record.type == 3 ? "退款金额" :
                ContractUtils.getDebitLabel(activity, recordType, 3));
        holder.titleValue.setText(ContractUtils.formatAmountText(record.amount));

        holder.titleValue.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        final String statusName = ContractUtils.getStatusText(record.status);
        holder.statusText.setText(statusName);
        holder.statusText.setTextColor(activity.getResources().getColor(ContractUtils.getStatusColorRes(record.status)));

        holder.line2Label.setText(ContractUtils.getWayTypeLabel(activity, recordType, 3));
        if (record.type == 3) {
            holder.line1Label.setText("退款日期");
            holder.line1Value.setText(ContractUtils.formatDate(record.payDate));
            holder.line2Label.setText("退款方式");
            holder.line3Label.setText("退款原因");
            holder.line3Value.setText(record.remark);
        } else if (TextUtils.isEmpty(contractId)) {
            holder.line3Label.setText(getString(R.string.contract_to11));
            holder.line3Value.setText(null != record.contractSpec ? record.contractSpec.contractName : "");

            holder.line1Label.setText(ContractUtils.getDateLabel(activity, recordType, 3));
            holder.line1Value.setText(ContractUtils.formatDate(record.payDate));
        } else {
            holder.line3Label.setText(ContractUtils.getDateLabel(activity, recordType, 3));
            holder.line3Value.setText(ContractUtils.formatDate(record.payDate));

            holder.line1Label.setText(ContractUtils.getTermsLabel(activity, recordType, 3));
            if (record.contractSpec != null) {
                holder.line1Value.setText(record.contractSpec.order + "期  " + ContractUtils.formatDate(record.contractSpec.executeDate));
            } else {
                holder.line1Value.setText("");
            }
        }
        holder.line2Value.setText(record.payType);

        holder.line3Label.setVisibility(View.VISIBLE);
        holder.line3Value.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Refunds open the refund detail screen, which needs the record's contract ID, and
                // other records open the record detail screen with the list's type.
                if (record.type == 3) {
                    ContractRefundDetailActivity.start(activity, record.id, record.contractId);
                } else {
                    RecordDetailActivity.startAction(activity, record.id, recordType);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            recordType = arguments.getInt("type", 2);
            contractId = arguments.getString("CONTRACT_ID");
        }
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        // Only contract events 7, 8, 9, 10 and 12 trigger a reload from page 0; all other event
        // types are ignored.
        switch (event.type) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                loadPage(0);
        }
    }

    @Override
    public void onLoad() {
        // Fewer than 50 items is taken to mean everything has already loaded. Otherwise the
        // current count is passed as the page, so 50 loaded items requests page 50.
        if (items.size() < 50) {
            swipeLayout.setState(2);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }
}
