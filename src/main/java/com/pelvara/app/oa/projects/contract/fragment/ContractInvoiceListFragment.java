/*
 * Lists receivable or payable invoices, 50 at a time. Arguments read in onAttach fix the list type
 * and an optional contract id. loadPage sends the shared filterParams plus the type to
 * ContractsNetController, then rebuilds or extends items from the reply. Filter resets, tab sort
 * changes, pull-to-refresh and matching contract events all lead to loadPage(0), while onLoad asks
 * for the next offset.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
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
 * 发票的列表 Fragment
 */
public class ContractInvoiceListFragment
        extends ContractBaseListFragment<InvoiceModel, ContractBaseListFragment.ContractListViewHolder> {

    /**
     * 列表类型
     * 2:收款发票，其他:付款发票
     */
    private int listType = 0;

    // 只有从合同详情传入才不为空，传入时列表项不显示所属合同
    private String contractId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (null != bundle) {
            // If a bundle is present but has no "type" key, the list becomes a receivable list
            // (2). With no bundle at all it keeps the field default 0 and shows payable invoices.
            listType = bundle.getInt("type", 2);
            contractId = bundle.getString("CONTRACT_ID");
        }
    }

    @Override
    protected void initEmptyView() {
        // Only listType 2 picks the receivable empty text and image; every other value uses the
        // payable ones. The empty view starts hidden.
        String hint = getString(listType == 2 ? R.string.contract_empty_invoice : R.string.contract_empty_pay_invoice);
        emptyView.setTitle(hint);
        int imgRes = (listType == 2 ? R.drawable.project_empty_rec_invoice : R.drawable.project_empty_pay_invoice);
        emptyView.setImage(imgRes);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadInitialData() {
        swipeLayout.setEnabled(true);
        // The tab bar appears only when the caller sets contract_display_tab_bar to true.
        if (getArguments().getBoolean("contract_display_tab_bar", false)){
            setupTabBar();
        }
    }

    @Override
    protected void loadPage(final int page) {
        // The type filter is written again before every request, so a filter reset cannot drop it.
        setFilter("type", String.valueOf(listType));
        ContractsNetController.listInvoices(filterParams, contractId, page, new IResponseData<List<InvoiceModel>>() {
            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideLoading();
            }

            @Override
            public void onSuccess(List<InvoiceModel> data) {
                // A null reply leaves the items as they are, and only the empty view is
                // recomputed. Page 0 replaces the list and a later offset appends to it. An empty
                // later page sets state 2 instead of 1.
                if (null != data) {
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    } else {
                        swipeLayout.setState(data.size() == 0 ? 2 : 1);
                    }
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onFiltersReset(int dataSourceType, Map<String, String> filters) {
        // The base reset runs first. Sort keys from the tab bar (dataSourceType 1) are then merged
        // as they are, while other sources have their generic keys renamed, e.g. signTimeStart
        // becomes invoiceDateStart. A null map skips both steps, but the list still reloads from
        // offset 0.
        super.onFiltersReset(dataSourceType, filters);

        if (null != filters) {
            if (dataSourceType == 1) {
                filterParams.putAll(filters);
            } else {
                setFilter("status", filters.get("status"));
                setFilter("invoiceDateStart", filters.get("signTimeStart"));
                setFilter("invoiceDateFinish", filters.get("signTimeFinish"));
            }
        }
        loadPage(0);
    }

    @Override
    protected ContractListViewHolder createViewHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }

    @Override
    protected void bindItem(ContractListViewHolder viewHolder, final InvoiceModel invoice) {
        if (invoice == null) {
            return;
        }

        // The title is the amount label for this list type, then two spaces, then the formatted
        // amount.
        viewHolder.titleText.setText(ContractUtils.getAmountTitle(activity, listType, 4) + "  "
                + ContractUtils.formatAmountText(invoice.amount));
        viewHolder.statusTag.setVisibility(View.VISIBLE);
        String statusText = ContractUtils.getStatusText(invoice.status);
        viewHolder.statusTag.setText(statusText);
        viewHolder.statusTag.setTextColor(activity.getResources().getColor(ContractUtils.getStatusColorRes(invoice.status)));
        viewHolder.firstLabel.setText(ContractUtils.getTimeHintLabel(activity, listType, 4));
        viewHolder.secondLabel.setText(ContractUtils.getWayTypeLabel(activity, listType, 4));
        viewHolder.firstValue.setText(ContractUtils.formatDate(invoice.invoiceDate));
        viewHolder.secondValue.setText(invoice.invoiceType);
        // Label and value are shown or hidden together, so a reused holder never keeps a stale
        // contract row.
        if (TextUtils.isEmpty(contractId)) {
            viewHolder.thirdLabel.setText(getString(R.string.contract_to11));
            viewHolder.thirdLabel.setVisibility(View.VISIBLE);

            viewHolder.thirdValue.setVisibility(View.VISIBLE);
            viewHolder.thirdValue.setText(invoice.contractName);
        } else {
            viewHolder.thirdLabel.setVisibility(View.GONE);

            viewHolder.thirdValue.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                InvoiceDetailActivity.startAction(activity, invoice.id, listType);
            }
        });
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // Only event types 21, 15, 16, 17 and 18 reload the list from offset 0; any other type is
        // ignored.
        if (event.type == 21 || event.type == 15 ||
                event.type == 16 ||
                event.type == 17 || event.type == 18) {
            loadPage(0);
        }
    }

    @Override
    public void onLoad() {
        // The item count is used as the next request offset, e.g. 50 items calls loadPage(50).
        // With fewer than 50 items no request is sent and state 2 is set.
        int size = items.size();
        if (size < 50) {
            swipeLayout.setState(2);
            return;
        }
        loadPage(size);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    // 设置TabBar
    private void setupTabBar() {
        mContractTabOptionView.setVisibility(View.VISIBLE);
        mContractTabOptionView.setLeftTabTitle(ContractUtils.getTimeHintLabel(getActivity(),
                listType, 4));
        mContractTabOptionView.setMidTabTitle(ContractUtils.getAmountTitle(getActivity(),
                listType, 4));
        mContractTabOptionView.isHideRightTab(true);
        mContractTabOptionView.setOnTabItemListener(new ContractTabOptionView.OnTabItemListener() {
            @Override
            public void onSignDateSortChanged(int sortType) {
                // Each sort change sends a one-key map through onFiltersReset with dataSourceType
                // 1. The key is merged unchanged into filterParams and the list reloads from 0;
                // e.g. sortType 1 sets invoiceDateSort to "1".
                Map<String, String> params = new HashMap<>();
                params.put("invoiceDateSort", String.valueOf(sortType));
                onFiltersReset(1, params);
            }

            @Override
            public void onAmountSortChanged(int sortType) {
                Map<String, String> params = new HashMap<>();
                params.put("amountSort", String.valueOf(sortType));
                onFiltersReset(1, params);
            }

            @Override
            public void onSearchClick() {

            }
        });
    }
}
