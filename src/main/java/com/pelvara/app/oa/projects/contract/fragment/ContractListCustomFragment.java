/*
 * Lists contracts in pages of 50, driven by a ContractRequestFilterModel rather than a key-value
 * map. Each loadPage call first rewrites the model's offset, limit and view type, then sends it
 * twice. The first request fetches the page of rows; the second fetches totals, which are
 * broadcast on EventBus as OnContractTotalEvent. Applied filters, pull-to-refresh and matching
 * contract events reload from offset 0, and onLoad asks for the next offset. When a projectId
 * argument is present, a separate stat call fills the bottom bar with the amounts to receive and
 * to pay.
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
import com.pelvara.app.oa.projects.contract.model.ContractRequestFilterModel;
import com.pelvara.app.oa.projects.contract.model.ContractStat;
import com.pelvara.app.oa.projects.contract.model.ContractTotal;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractConstant;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.app.oa.projects.event.OnContractTotalEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 合同列表展示 Fragment
 */
public class ContractListCustomFragment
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
        // prepareFilter must run before both requests, because they serialize the same filterModel
        // and prepareFilter creates that model when it is absent.
        prepareFilter(page);
        ContractsNetController.searchContracts(filterModel, page, new IResponseData<List<ContractModel>>() {

            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideSearchBackground();
                hideLoading();
            }

            @Override
            public void onSuccess(List<ContractModel> data) {
                // A null reply keeps the current items. Page 0 replaces them, later offsets
                // append, and an empty later page sets state 2 instead of 1.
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

        // The totals request reuses the same filter, offset included, and is tagged with this
        // fragment instance. Its result is not shown here; it is posted on EventBus for other
        // subscribers.
        BaseRequest request = PelvaraRestClient.post("api/project/contract/search/total");
        request.tag(this);
        BaseBodyRequest bodyRequest = (PostRequest) request;
        bodyRequest.body(Convert.toJson(filterModel));
        ((PostRequest) bodyRequest).execute(new WbgResponseCallback<WbgResponse<ContractTotal>>() {
                    @Override
                    public void onSuccess(WbgResponse<ContractTotal> response) {
                        EventBus.getDefault().post(new OnContractTotalEvent(response.data));
                    }
                });
    }

    @Override
    public void onFilterApplied(int viewType, ContractRequestFilterModel filterModel) {
        showLoading();
        // A null model keeps the previous filter. Either way the list reloads from offset 0, and
        // prepareFilter then overwrites offset, limit and view type on whichever model is kept.
        if (null != filterModel) {
            this.filterModel = filterModel;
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
        // Type 1 gets the payment label with the tag unselected; every other type gets the receive
        // label with the tag selected.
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
        // The progress, overdue, approving and closed markers are all hidden first. Each status
        // branch below then turns on only its own markers, and a holder bound earlier keeps none
        // of them.
        viewHolder.progressText.setVisibility(View.GONE);
        viewHolder.delayText.setVisibility(View.GONE);
        viewHolder.approvingTag.setVisibility(View.GONE);
        viewHolder.closedTag.setVisibility(View.GONE);
        // Status 3 shows a progress line, filled only when the amount is non-empty, not "0" and
        // payReceive exists. It also shows an overdue label when ContractUtils.isOverdue reports
        // the due date past the current time. Status 4 shows the approving tag and hides the
        // status row. Status 6 shows the closed tag, and other statuses show none of these.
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
                // The detail screen gets the id, the contract type, and a category that
                // ContractUtils.getContractType derives from the status.
                ContractDetailActivity.startAction(activity, contract.id, contract.type, ContractUtils.getContractType(contract.status));
            }
        });
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) {
            return;
        }
        // Only event types 1, 2, 3, 4, 5, 14 and 20 reload from offset 0; other types are ignored.
        if (event.type == 2 || event.type == 5
                || event.type == 3
                || event.type == 4 || event.type == 1
                || event.type == 14 || event.type == 20) {
            loadPage(0);
        }
    }

    @Override
    public void onLoad() {
        // The item count is the next offset: with 50 items the next request is loadPage(50), which
        // prepareFilter turns into offset "50" and limit "50". Below 50 items no request is sent
        // and state 2 is set.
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

    private void prepareFilter(final int page) {
        if (null == filterModel) {
            filterModel = new ContractRequestFilterModel();
        }
        filterModel.offset = String.valueOf(page);
        filterModel.limit = String.valueOf(50);
        // View type defaults to "1" when ContractConstant.contractViewType is 0 and to "2"
        // otherwise. A non-empty viewType argument overrides it, both in the model and in the map
        // filters.
        filterModel.viewType = String.valueOf(ContractConstant.contractViewType == 0 ? 1 : 2);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            bundle.getString("projectId");
            bundle.getString("customId");
            String viewType = bundle.getString("viewType");
            if (!TextUtils.isEmpty(viewType)) {
                setFilter("viewType", viewType);
                filterModel.viewType = viewType;
            }
        }
    }

    /**
     * Does nothing without arguments or with an empty projectId. The bottom bar and its divider
     * stay hidden until a non-null stat arrives. The amounts are shown with String.valueOf,
     * without money formatting.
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
                        reAmount.setText(String.valueOf(data.toReceive));
                        pyAmount.setText(String.valueOf(data.toPay));
                    }
                }
            });
        }
    }
}
