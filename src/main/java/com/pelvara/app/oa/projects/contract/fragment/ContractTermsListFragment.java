/*
 * Shows a contract's payment terms (instalments), either as a detail list or as a picker. The
 * first data comes from one of three places, in this order: a list handed over through
 * App.popParam, the contract held by a ContractDetailActivity host, or a network load that uses
 * any due-date filters from the arguments. Once a contract model is known, its ID scopes the
 * listSpecs requests and its spec list can replace the rows, including when an event of type 11
 * arrives. In selection mode (termsMode 2), tapping a row posts that term on EventBus and closes
 * the host; in any other mode, tapping opens the term detail screen.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractTermsDetailActivity;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.net.ContractsNetController;
import com.pelvara.app.oa.projects.contract.net.IResponseData;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.contract.utils.OnContractEvent;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 合同的期数列表调用视图
 */

public class ContractTermsListFragment extends ContractBaseListFragment<ContractSpec, ContractBaseListFragment.ContractListViewHolder> {

    //期数模式：2 为选择模式（点击勾选），其他为详情模式（点击进入期数详情）
    private int termsMode = 1;
    /**
     * Type 2 selects receivable wording, and any other type the payable wording; an incoming
     * contract event overwrites it.
     */
    private int contractType;
    /**
     * Null means the terms span several contracts, so no contract ID is sent and each row shows
     * its contract's name.
     */
    private ContractModel contractModel;
    private String selectedTermsId;
    /**
     * When set, it switches on the due-date filters built from executeDateStart and
     * executeDateFinish.
     */
    private String dueDateAreaType;
    private long executeDateStart, executeDateFinish;

    @Override
    protected void initEmptyView() {
        emptyView.setTitle(getString(contractType == 2 ? R.string.contract_empty_plan : R.string.contract_empty_pay_plan));
        emptyView.setImage(contractType == 2 ? R.drawable.project_empty_rec_plan : R.drawable.project_empty_pay_plan);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void loadInitialData() {
        // The popped list is taken and removed in one step, so a later recreation of the fragment
        // falls back to the other sources.
        List<ContractSpec> specModels = (List<ContractSpec>) App.popParam("CONTRACT_TERMS_MODEL_LIST");
        if (null != specModels) {
            setData(specModels);
        } else {
            if (activity instanceof ContractDetailActivity) {
                ContractDetailActivity activity = (ContractDetailActivity) this.activity;
                contractModel = activity.getContractModel();
                if (contractModel != null) {
                    setData(contractModel.spec);
                } else {
                    swipeLayout.setEnabled(true);
                    swipeLayout.setRefreshing(true);
                    loadPage(0);
                }
            } else {
                // The two date filters are applied only together with a non-empty dueDateAreaType;
                // a zero date would otherwise be sent as "0".
                if (!TextUtils.isEmpty(dueDateAreaType)) {
                    setFilter("dueDateAreaType", String.valueOf(dueDateAreaType));
                    setFilter("executeDateStart", String.valueOf(executeDateStart));
                    setFilter("executeDateFinish", String.valueOf(executeDateFinish));
                }
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(true);
                loadPage(0);
            }
        }
    }

    @Override
    protected void loadPage(final int page) {
        setFilter("type", String.valueOf(contractType));
        // Without a contract model an empty ID is sent, which asks for terms across contracts.
        ContractsNetController.listSpecs(filterParams, contractModel != null ? contractModel.id : "", page, new IResponseData<List<ContractSpec>>() {
            @Override
            public void onSuccess(List<ContractSpec> data) {
                // Page 0 replaces the rows and later pages append; an empty later page sets state
                // 2, which is the end-of-list state that onLoad also uses.
                if (data != null) {
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(1);
                    } else
                        swipeLayout.setState(data.size() == 0 ? 2 : 1);
                    items.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                hideSearchBackground();
                hideLoading();
            }
        });
    }

    @Override
    public void onFiltersReset(int dataType, Map<String, String> params) {
        super.onFiltersReset(dataType, params);
        if (params != null) {
            if (dataType == 1) {
                filterParams.putAll(params);
            } else {
                setFilter("status", params.get("status"));
                setFilter("executeDateStart", params.get("signTimeStart"));
                setFilter("executeDateFinish", params.get("signTimeFinish"));
                // A type of "0" leaves payTypeId alone, so choosing "0" does not add a pay-type
                // filter.
                if (!TextUtils.equals(params.get("type"), "0")) {
                    setFilter("payTypeId", params.get("type"));
                }
            }
        }
        loadPage(0);
    }

    /**
     * In selection mode the picked term has already been posted; the host screen closes.
     */
    private void finishSelection() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected ContractListViewHolder createViewHolder(ViewGroup parent) {
        return createListViewHolder(parent);
    }

    @Override
    protected void bindItem(ContractListViewHolder holder, final ContractSpec spec) {
        if (spec == null) return;

        if (termsMode == 2) {
            // In selection mode the checkbox is display only: it cannot be clicked or focused, so
            // the row's click handler receives the tap and sets the tick through selectedTermsId.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setLongClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            holder.checkBox.setChecked(TextUtils.equals(selectedTermsId, spec.id));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.number.setText(getString(R.string.contract_period, spec.order));
        holder.number.setVisibility(View.VISIBLE);

        holder.title.setText(spec.getDateStr(activity, contractType));

        holder.line1Value.setText(ContractUtils.formatAmountText((spec.amount)));
        holder.line1Label.setText(ContractUtils.getAmountLabel(activity, contractType));

        holder.line2Label.setText(ContractUtils.getWayTypeLabel(activity, contractType, 3));
        holder.line2Value.setText(spec.payType);

        if (contractModel == null) {
            holder.number.setVisibility(View.GONE);
            holder.line3Label.setText(getString(R.string.contract_to11));
            holder.line3Value.setText(spec.contractName);
            holder.line3Label.setVisibility(View.VISIBLE);
            holder.line3Value.setVisibility(View.VISIBLE);
        }

        ContractUtils.setProgressText(activity.getResources(), holder.completeDegree, spec.amount, spec.received, spec.executeDate);
        // A receivables value of exactly "0" shows the completed label in place of the progress
        // text.
        if (TextUtils.equals(spec.receivables, "0")) {
            holder.completeDegree.setVisibility(View.GONE);
            holder.completedText.setVisibility(View.VISIBLE);
        } else {
            holder.completeDegree.setVisibility(View.VISIBLE);
            holder.completedText.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (termsMode == 2) {
                    // The selected ID is stored and the rows are redrawn before the event is
                    // posted and the screen closes.
                    selectedTermsId = spec.id;
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(OnContractEvent.ofSpec(spec));
                    finishSelection();
                } else {
                    boolean isOwner = false;
                    if (contractModel != null) {
                        // The spec is filled with the contract's ID and name before the detail
                        // screen opens. isOwner is only true when the contract's status is not 4,
                        // it has a contract type, and the current user is that type's admin.
                        spec.contractId = contractModel.id;
                        spec.contractName = contractModel.name;
                        if (contractModel.status != 4 && contractModel.contractType != null) {
                            isOwner = Account.getInstance().isCurrentUserId(contractModel.contractType.getTypeAdmin());
                        }
                    }
                    ContractTermsDetailActivity.startAction(activity, spec, contractType,
                            contractModel != null ? contractModel.permission : 0,
                            isOwner);
                }
            }
        });
    }

    /**
     * Returns false; loadInitialData chooses the first data source itself.
     */
    @Override
    protected boolean shouldAutoLoad() {
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            contractType = arguments.getInt("type", 2);
            // getInt defaults to 0 here, so arguments without this key give detail mode and
            // override the field's initial 1.
            termsMode = arguments.getInt("CONTRACT_TERMS_MODE_KEY");
            selectedTermsId = arguments.getString("CONTRACT_TERMS_SELECTED_ID");
            dueDateAreaType = arguments.getString("dueDateAreaType");
            executeDateStart = arguments.getLong("executeDateStart");
            executeDateFinish = arguments.getLong("executeDateFinish");
        }
    }

    public void onEventMainThread(OnContractEvent event) {
        if (event == null) return;
        // Only type 11 is handled: the event's contract becomes the current model, and its type
        // and spec list replace the current ones. A null model clears contractModel but leaves the
        // rows as they are.
        switch (event.type) {
            case 11:
                this.contractModel = event.model;
                if (contractModel != null) {
                    contractType = contractModel.type;
                    setData(contractModel.spec);
                }
                break;
        }
    }

    @Override
    public void onLoad() {
        // Fewer than 50 rows is taken as complete. Otherwise the row count is used as the page, so
        // 50 rows requests page 50.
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
