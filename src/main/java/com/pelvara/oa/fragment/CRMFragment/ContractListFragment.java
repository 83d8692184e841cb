/*
 * Lists contracts of the kind chosen by contractType. Types 1 and 2 page through
 * GetContractListApi with pull-to-refresh in both directions. Type 3 loads one customer's
 * contracts in a single request, with pulling disabled. Cached JSON from SharedPreferences fills
 * the list first, then a request is sent, and its response goes to listener classes that are
 * handed this fragment. hasPermission, derived from the type, decides whether add buttons show,
 * whether a long press can start deletion, and which bus events call refresh().
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelvara.oa.ContractDetailActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.adapter.ContractListAdapter;
import com.pelvara.oa.crm.event.OnContractChangedEvent;
import com.pelvara.oa.crm.event.OnContractListChangedEvent;
import com.pelvara.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.oa.crm.event.OnSubCustomerChangedEvent;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.DeleteContractApi;
import com.pelvara.oa.net.CrmNet.GetContractListApi;
import com.pelvara.oa.net.CrmNet.GetCustomerContractsApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.crm.ConfirmDialog;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

public class ContractListFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnRefreshListener<ListView> {
    RefreshableListView listView;
    ContractListAdapter adapter;
    /**
     * Backing list passed to ContractListAdapter; paging offsets are taken from its size.
     */
    List<ContractModel> contracts = new ArrayList<>();
    private long customerId;
    /**
     * Expected values are 1, 2 or 3. Type 3 is the customer mode that reads customerId from the
     * arguments.
     */
    private int contractType = 1;
    private View emptyView;
    private boolean hasPermission;

    /**
     * Sends the delete request for one contract, with a DeleteContractResponseHandler bound to
     * fragment. The loading indicator is shown first when the host is a RootActivity.
     */
    static void deleteContract(ContractListFragment fragment, ContractModel contract) {
        Activity fragmentActivity = fragment.getActivity();
        if (fragment.getActivity() instanceof RootActivity) {
            RootActivity rootActivity = (RootActivity) fragment.getActivity();
            rootActivity.showLoading();
        }
        DeleteContractApi restApi = new DeleteContractApi(contract.id);
        new PelvaraHttpResponseHandler(restApi, new DeleteContractResponseHandler(fragment));
        PelvaraRestClient.execute(restApi);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; a missing contract_type falls back to 1. Permission is settled
        // here, before any view exists.
        contractType = getArguments().getInt("contract_type", 1);
        updateHasPermission(contractType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_list, null);

        EventBus.getDefault().register(this);
        listView = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.empty_view);

        // Must run after emptyView is found, since updateActionButtons does nothing while
        // emptyView is null.
        updateActionButtons();

        // Customer mode fetches in one request, so pull gestures are switched off and no refresh
        // listener is registered.
        if (this.contractType == 3) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
            listView.setOnRefreshListener(this);
        }

        ListView contractList = listView.getRefreshableView();
        adapter = new ContractListAdapter(getActivity(), contracts);
        contractList.setAdapter(adapter);
        contractList.setEmptyView(emptyView);
        contractList.setOnItemClickListener(this);
        contractList.setOnItemLongClickListener(this);

        // Cached rows show at once, before the network request below. customerId is only read in
        // customer mode, so it stays 0 for the other types.
        loadCachedContracts(contractType);
        if (contractType == 3) {
            customerId = getArguments().getLong("customerId");
            requestCustomerContracts(customerId);
        } else {
            requestContracts(contractType, 0);
        }
        return view;
    }

    @Override
    public final void onPullDownToRefresh() {
        // Pull-down drops the loaded rows and refetches from offset 0.
        contracts.clear();
        requestContracts(this.contractType, 0);
    }

    @Override
    public final void onPullUpToRefresh() {
        // Pull-up asks for the next page, starting after the rows held. For example, 40 loaded
        // rows request start 40, count 20.
        requestContracts(this.contractType, contracts.size());
    }

    /**
     * Does nothing when the type is unchanged. Otherwise it recomputes permission and buttons and
     * empties the list before reloading.
     */
    public final void setContractType(int type) {
        if (this.contractType != type) {
            contractType = type;
            updateHasPermission(contractType);
            updateActionButtons();
            contracts.clear();
            // Before onCreateView the adapter does not exist yet; onCreateView loads for the new type.
            if (adapter != null) {
                loadCachedContracts(contractType);
                requestContracts(contractType, 0);
            }
        }
    }

    // 加载缓存中的合同
    private void loadCachedContracts(int type) {
        Activity activity = getActivity();
        // The preferences file is per user (user id + "contracts") and the key is per type, e.g.
        // "contracts2". A missing key yields empty text, and nothing is added. Cached rows are
        // appended to contracts rather than replacing them. adapter must already exist, because
        // notifyDataSetChanged is called unconditionally.
        SharedPreferences preferences = activity.getSharedPreferences(YXUser.currentUser(activity).getId() + "contracts", activity.MODE_PRIVATE);
        String listJson = preferences.getString("contracts" + type, "");
        if (!TextUtils.isEmpty(listJson)) {
            Gson gson = new Gson();
            List list = gson.fromJson(listJson, new ContractListTypeToken(this).getType());
            contracts.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private void requestContracts(int type, int start) {
        // 请求列表数据
        Activity fragmentActivity = getActivity();
        if (getActivity() instanceof RootActivity) {
            RootActivity rootActivity = (RootActivity) getActivity();
            rootActivity.showLoading();
        }
        // Pages are 20 rows. start and type are also given to the handler.
        GetContractListApi restApi = new GetContractListApi(type, start, 20);
        ContractListResponseHandler listener = new ContractListResponseHandler(this, start, type);

        new PelvaraHttpResponseHandler(restApi, listener);
        PelvaraRestClient.execute(restApi);
    }

    private void requestCustomerContracts(long customerId) {
        // 请求列表数据
        Activity fragmentActivity = getActivity();
        if (getActivity() instanceof RootActivity) {
            RootActivity rootActivity = (RootActivity) getActivity();
            rootActivity.showLoading();
        }
        GetCustomerContractsApi restApi = new GetCustomerContractsApi(customerId);
        CustomerContractsResponseHandler contractsHandler = new CustomerContractsResponseHandler(this);

        new PelvaraHttpResponseHandler(restApi, contractsHandler);
        PelvaraRestClient.execute(restApi);
    }

    /**
     * Empties the list. Type 1 then refetches from offset 0, because contracts.size() is 0 after
     * clear. Type 3 refetches the customer's contracts. For any other type the list is only
     * emptied.
     */
    public final void refresh() {
        contracts.clear();
        if (contractType == 1) {
            requestContracts(contractType, contracts.size());
        } else if (contractType == 3) {
            requestCustomerContracts(customerId);
        }
    }

    private void updateHasPermission(int contractType) {
        // Type 1 always permits and type 2 never does. Type 3 follows the hasPermission argument,
        // defaulting to false. Other values keep the previous flag.
        if (contractType == 1) {
            hasPermission = true;
        } else if (contractType == 2) {
            hasPermission = false;
        } else if (contractType == 3) {
            hasPermission = getArguments().getBoolean("hasPermission", false);
        }
    }

    private void updateActionButtons() {
        if (emptyView != null) {
            if (hasPermission) {
                emptyView.findViewById(R.id.add_action).setVisibility(View.VISIBLE);
                emptyView.findViewById(R.id.add_fast_action).setVisibility(View.VISIBLE);
            } else {
                emptyView.findViewById(R.id.add_action).setVisibility(View.GONE);
                emptyView.findViewById(R.id.add_fast_action).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity = getActivity();
        Intent intent = ContractDetailActivity.newIntent(activity);
        // Row positions are offset by one from contracts, so position 1 opens contracts.get(0).
        intent.putExtra("contract", contracts.get(position - 1));
        activity.startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // 自己的才可以删除
        if (!hasPermission) return true;

        // The customer is looked up with getMyCustomer first and then getSubCustomer. The confirm
        // dialog appears only if a customer is found and its owner is the current user. Every
        // branch returns true, which consumes the long press.
        ContractModel mContract = contracts.get(position - 1);
        CustomerModel mCustomer = com.pelvara.oa.manager.CustomerManager.getInstance().getMyCustomer(mContract.customer.getId());
        if (mCustomer == null) {
            mCustomer = com.pelvara.oa.manager.CustomerManager.getInstance().getSubCustomer(mContract.customer.getId());
        }
        if (mCustomer != null) {
            String ownerID = Long.toString(mCustomer.getOwner());
            if (!YXUser.isCurrentUserId(getActivity(), ownerID)) return true;
            ConfirmDialog dialog = new ConfirmDialog(getActivity(), contracts.get(position - 1).name, new DeleteContractListener(this, mContract));
            dialog.show();
            dialog.setConfirmText("删除该合同");
        }
        return true;
    }

    /**
     * Contract, plan, receivable-record and own-customer changes refresh only when hasPermission
     * is true.
     */
    public void onEvent(OnContractChangedEvent event) {
        if (hasPermission) {
            refresh();
        }
    }

    public void onEvent(OnContractListChangedEvent event) {
        // Deletion events are skipped; other list changes refresh.
        if (hasPermission && !event.isDelete) {
            refresh();
        }
    }

    public void onEvent(OnContractPlanChangedEvent event) {
        if (hasPermission) {
            refresh();
        }
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        if (hasPermission) {
            refresh();
        }
    }

    public void onEventMainThread(OnMyCustomerChangedEvent event) {
        if (hasPermission) {
            refresh();
        }
    }

    public void onEventMainThread(OnSubCustomerChangedEvent event) {
        // Unlike the other handlers, this one refreshes only when hasPermission is false, which
        // type 2 always satisfies.
        if (!hasPermission) {
            refresh();
        }
    }
}
