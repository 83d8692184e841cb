/*
 * Shows the payment plans of one contract inside ContractDetailActivity. onCreateView reads
 * contractId and hasPermission from the arguments and picks the empty-state text. It then requests
 * plans through ContractPlanListApi, whose ContractPlanListResponseHandler is handed this
 * fragment. Tapping a plan opens CrmPayPlanActivity for it. Plan and receivable-record change
 * events clear the list and request it again, and getMaxStage reports the highest stage loaded.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.ContractDetailActivity;
import com.pelvara.oa.CrmPayPlanActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ContractPlanListAdapter;
import com.pelvara.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.net.CrmNet.ContractPlanListApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.List;

public class ContractPlanListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private long contractId;
    private boolean hasPermission;
    List<ContractPlan> plans = new ArrayList<>();
    /**
     * Host captured in onAttach. requestPlans casts it to ContractDetailActivity, so any other
     * host fails there.
     */
    Activity activity;
    private ListView listView;
    private View emptyView;
    private TextView emptyText;
    ContractPlanListAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and released in onDestroy, so events also arrive while no view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        listView = view.findViewById(R.id.list_contract_plan);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = emptyView.findViewById(R.id.empty_text);
        adapter = new ContractPlanListAdapter(activity, plans);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        // Read before requestPlans, which needs contractId.
        contractId = getArguments().getLong("contractId");
        hasPermission = getArguments().getBoolean("hasPermission");

        if (hasPermission) {
            emptyText.setText("还没有记录哦，点击右上角录入吧~");
        } else {
            emptyText.setText("当前合同还没有记录哦~");
        }

        requestPlans();
        return view;
    }

    private void requestPlans() {
        ContractDetailActivity fragmentActivity = (ContractDetailActivity) activity;
        fragmentActivity.showLoading();

        ContractPlanListApi restApi = new ContractPlanListApi(contractId);
        ContractPlanListResponseHandler listener = new ContractPlanListResponseHandler(this);

        new PelvaraHttpResponseHandler(restApi, listener);
        PelvaraRestClient.execute(restApi);
    }

    private void reload() {
        plans.clear();
        requestPlans();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain ListView without a header, so position indexes plans directly. The host's
        // startActivityForResult is used, so the result for code 4134 goes to the activity.
        Intent intent = CrmPayPlanActivity.newIntentWithPlan(activity, contractId, plans.get(position), hasPermission);
        activity.startActivityForResult(intent, 4134);
    }

    /**
     * Returns 0 when no plans are loaded. Stages 1, 3, 2 give 3.
     */
    public final int getMaxStage() {
        int max = 0;
        if (!plans.isEmpty())
            for (int i = 0; i < plans.size(); i++) {
                if (plans.get(i).stage > max) {
                    max = plans.get(i).stage;
                }
            }
        return max;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both events call reload, which empties plans and then requests them again.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        reload();
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        reload();
    }
}
