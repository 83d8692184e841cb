/*
 * Lists contracts in pages of 50 using the key-value filterParams map. A filter reset clears the
 * map and refills it. Before each request, applyArgumentFilters adds project, customer and
 * view-type values from the fragment arguments, and ContractsNetController.listContracts returns
 * the page that replaces or extends items. Pull-to-refresh, matching contract events and filter
 * changes reload from offset 0, and onLoad fetches the next offset. A projectId argument also
 * triggers a stat call that fills the bottom bar.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 合同列表
 */
public class ContractListFragment
        extends ContractBaseListFragment<ContractModel, ContractBaseListFragment.ContractListViewHolder> {

    @Override
    protected void initEmptyView() {
        emptyView.setTitle(getString(R.string.contract_empty_content));
        emptyView.setImage(R.drawable.project_empty_contract);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadInitialData() {
        swipeLayout.setEnabled(true);
        loadContractStat();
    }

    @Override
    protected void loadPage(final int page) {
        // Argument filters are applied again on every request, so they survive the clear done by
        // onFiltersReset.
        applyArgumentFilters();
        ContractsNetController.listContracts(filterParams, page, new IResponseData<List<ContractModel>>() {
            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideSearchBackground();
                hideLoading();
            }

            @Override
            public void onSuccess(List<ContractModel> data) {
                // A null reply keeps the current items. Page 0 replaces them, later offsets
                // append, and an empty later page sets state 2 instead of 1. The empty view is
                // recomputed either way.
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
        showLoading();
        // The map is emptied rather than merged into, so a sort key or earlier filter missing from
        // the new map is dropped. dataSourceType 1 copies the map as it is; other sources copy
        // only the seven listed keys.
        filterParams.clear();
        if (null != filters) {
            if (dataSourceType == 1) {
                filterParams.putAll(filters);
            } else {
                setFilter("type", filters.get("type"));
                setFilter("status", filters.get("status"));
                setFilter("signTimeStart", filters.get("signTimeStart"));
                setFilter("signTimeFinish", filters.get("signTimeFinish"));
                setFilter("name", filters.get("name"));
                setFilter("projectId", filters.get("projectId"));
                setFilter("subs", filters.get("subs"));
            }
        }
        loadPage(0);
    }

    @Override
    protected ContractListViewHolder createViewHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }

    @Override
    protected void bindItem(ContractListViewHolder viewHolder, final ContractModel contract) {
        viewHolder.titleText.setText(contract.name);
        // Type 1 shows the payment label unselected; any other type shows the receive label
        // selected.
        if (contract.type == 1) {
            viewHolder.typeTag.setSelected(false);
            viewHolder.typeTag.setText(getString(R.string.contract_payment_title));
        } else {
            viewHolder.typeTag.setSelected(true);
            viewHolder.typeTag.setText(getString(R.string.contract_receive_title));
        }
        viewHolder.typeTag.setVisibility(View.VISIBLE);
        viewHolder.thirdLabel.setVisibility(View.VISIBLE);
        viewHolder.thirdValue.setVisibility(View.VISIBLE);
        viewHolder.firstLabel.setText(getString(R.string.contract_amount));
        viewHolder.secondLabel.setText(getString(R.string.contract_signing_time));
        viewHolder.thirdLabel.setText(getString(R.string.approval_status_title));
        viewHolder.firstValue.setText(ContractUtils.formatAmountText(contract.amount));
        viewHolder.secondValue.setText(ContractUtils.formatDate(contract.signDate));
        String statusText = ContractUtils.getStatusText(contract.status);
        viewHolder.thirdValue.setText(statusText);
        viewHolder.thirdValue.setTextColor(getResources().getColor(ContractUtils.getStatusColorRes(contract.status)));
        // Every status marker is hidden before the branches, so a holder reused from another
        // contract shows only the markers for this status.
        viewHolder.progressText.setVisibility(View.GONE);
        viewHolder.delayText.setVisibility(View.GONE);
        viewHolder.approvingTag.setVisibility(View.GONE);
        viewHolder.closedTag.setVisibility(View.GONE);
        // For status 3 the progress text is cleared, then filled only for a non-empty amount other
        // than "0" with payReceive present. The overdue label appears when ContractUtils.isOverdue
        // reports the due date past now. Status 4 adds the approving tag and hides the status row,
        // and status 6 adds the closed tag.
        if (contract.status == 3) {
            viewHolder.progressText.setVisibility(View.VISIBLE);
            viewHolder.progressText.setText("");
            if (!TextUtils.isEmpty(contract.amount) && !TextUtils.equals(contract.amount, "0") &&
                    contract.payReceive != null) {
                ContractUtils.setProgressText(getResources(), viewHolder.progressText, contract.amount,
                        contract.payReceive.received, contract.dueDate);
            }

            if (ContractUtils.isOverdue(System.currentTimeMillis(), contract.dueDate)) {
                viewHolder.delayText.setVisibility(View.VISIBLE);
                viewHolder.delayText.setTextColor(getResources().getColor(R.color.color_FF5757));
                viewHolder.delayText.setText(getString(R.string.contract_delay));
                viewHolder.delayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                viewHolder.delayText.setVisibility(View.GONE);
            }
        } else if (contract.status == 4) {
            viewHolder.approvingTag.setVisibility(View.VISIBLE);
            viewHolder.thirdLabel.setVisibility(View.GONE);
            viewHolder.thirdValue.setVisibility(View.GONE);
        } else if (contract.status == 6) {
            viewHolder.closedTag.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The detail screen is opened with the id, the contract type, and a category that
                // ContractUtils.getContractType derives from the status.
                ContractDetailActivity.startAction(activity, contract.id,
                        contract.type, ContractUtils.getContractType(contract.status));
            }
        });
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // The list reloads from offset 0 only for event types 1, 2, 3, 4, 5 and 20; other types
        // are ignored.
        if (event.type == 2 || event.type == 5
                || event.type == 3
                || event.type == 4 || event.type == 1
                || event.type == 20) {
            loadPage(0);
        }
    }

    @Override
    public void onLoad() {
        // The item count serves as the next offset, e.g. 100 items calls loadPage(100). With fewer
        // than 50 items no request is made and state 2 is set.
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

    private void applyArgumentFilters() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String projectId = bundle.getString("projectId");
            String customerId = bundle.getString("customId");
            String viewType = bundle.getString("viewType");
            // A projectId already in filterParams, such as one set by a filter reset, is kept; the
            // argument only fills it in when it is absent. The customerId and viewType arguments
            // overwrite any existing value. The customId argument is sent under the key
            // customerId.
            if (!filterParams.containsKey("projectId") && !TextUtils.isEmpty(projectId)) {
                setFilter("projectId", projectId);
            }
            if (!TextUtils.isEmpty(customerId)) {
                setFilter("customerId", customerId);
            }
            if (!TextUtils.isEmpty(viewType)) {
                setFilter("viewType", viewType);
            }
        }
    }

    /**
     * Skips the call when there are no arguments or no projectId. The bottom bar and divider
     * appear only once a non-null stat arrives, with both amounts formatted by
     * StringUtils.formatMoney.
     */
    private void loadContractStat() {
        if (getArguments() == null) {
            return;
        } else {
            String projectId = getArguments().getString("projectId");
            if (TextUtils.isEmpty(projectId)) {
                return;
            }

            ContractsNetController.getContractStat(projectId, new IResponseData<ContractStat>() {
                @Override
                public void onSuccess(ContractStat data) {
                    if (data != null) {
                        bottomBar.setVisibility(View.VISIBLE);
                        commentLayoutLine.setVisibility(View.VISIBLE);
                        reAmount.setText(StringUtils.formatMoney(data.toReceive));
                        pyAmount.setText(StringUtils.formatMoney(data.toPay));
                    }
                }
            });
        }
    }
}
