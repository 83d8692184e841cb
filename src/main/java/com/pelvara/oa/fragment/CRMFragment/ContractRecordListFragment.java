/*
 * Shows the records of one contract, reusing the plan-list layout with ContractRecordListAdapter.
 * onCreateView chooses the empty text from the hasPermission argument and passes that flag to
 * RecordItemClickListener. It then requests records for the contractId argument, with
 * RecordListResponseHandler handed this fragment. An OnReceivableRecordListChangedEvent sends the
 * request again, and getMaxStage returns the highest stage among the loaded rows.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.crm.adapter.ContractRecordListAdapter;
import com.pelvara.oa.crm.api.ContractRecordListApi;
import com.pelvara.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.oa.model.CrmModel.ContractPlan;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.List;

public class ContractRecordListFragment extends Fragment {
    ListView listView;
    View emptyView;
    private TextView emptyText;
    /**
     * Passed to the adapter; getMaxStage scans it.
     */
    List<ContractPlan> plans = new ArrayList<>();
    ContractRecordListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        listView = view.findViewById(R.id.list_contract_plan);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = emptyView.findViewById(R.id.empty_text);
        adapter = new ContractRecordListAdapter(getActivity(), plans);
        listView.setAdapter(adapter);

        boolean hasPermission = getArguments().getBoolean("hasPermission");

        if (hasPermission) {
            emptyText.setText("还没有记录哦，点击右上角录入吧~");
        } else {
            emptyText.setText("当前合同还没有记录哦~");
        }

        listView.setOnItemClickListener(new RecordItemClickListener(this, hasPermission));

        requestRecords();

        // Registered after the first request and released in onDestroyView, so the bus link
        // follows the view's lifetime.
        EventBus.getDefault().register(this);
        return view;
    }

    private void requestRecords() {
        Activity fragmentActivity = getActivity();
        // Loading is shown only for a RootActivity host. contractId is read again from the
        // arguments on each call.
        if (getActivity() instanceof RootActivity) {
            RootActivity rootActivity = (RootActivity) getActivity();
            rootActivity.showLoading();
        }
        ContractRecordListApi restApi = new ContractRecordListApi(getArguments().getLong("contractId"));
        RecordListResponseHandler listener = new RecordListResponseHandler(this);

        new PelvaraHttpResponseHandler(restApi, listener);
        PelvaraRestClient.execute(restApi);
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        requestRecords();
    }

    /**
     * Returns 0 when empty. Stages 2, 5, 4 give 5.
     */
    public final int getMaxStage() {
        int max = 0;
        for (ContractPlan plan : plans) {
            if (plan.stage > max) {
                max = plan.stage;
            }
        }
        return max;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
