/*
 * Shows sales-funnel counts for the selected mode in a ListView whose SaleFunnelAdapter is given
 * this fragment. Mode 4 gets its numbers from a GetSubOpportunityStatics request built from the
 * mode's stored condition, with the progress bar shown while it is sent. Other modes count the
 * locally held customers with SaleFunnelStatistics after the mode's FunnelState loader filters
 * them, then notify the adapter. States are kept per mode, so a condition received for a mode
 * survives switching away and back.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.event.OnCustomerFilteEvent;
import com.pelvara.oa.crm.event.OnSubOpportunityChangeEvent;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.manager.SaleFunnelStatistics;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.net.CrmNet.GetSubOpportunityStatics;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.List;

public class SaleFunnelFragment extends Fragment {

    private int mode;
    /**
     * Replaced, not mutated, on each local recount; the adapter is notified after each
     * replacement.
     */
    SparseIntArray counts = new SparseIntArray();
    ListView listView;
    LayoutInflater inflater;
    ProgressBar progressBar;
    private SparseArray<FunnelState> states = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so events are received only while a view
        // exists.
        EventBus.getDefault().register(this);
        // Kept from the activity rather than the inflater passed in.
        this.inflater = LayoutInflater.from(getActivity());

        View contentView = inflater.inflate(2130903244, container, false);
        listView = contentView.findViewById(R.id.list_view);
        progressBar = contentView.findViewById(R.id.crm_progress);

        adapter = new SaleFunnelAdapter(this);
        listView.setAdapter(adapter);

        // Requires an arguments Bundle; a missing "mode" entry falls back to 0.
        mode = getArguments().getInt("mode",0);
        showMode();

        return contentView;
    }

    /**
     * Does nothing for the mode already shown; otherwise the new mode is drawn at once, so the
     * view must already exist.
     */
    public final void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            showMode();
        }
    }

    /**
     * Creates the mode's FunnelState on first use, before either branch reads it.
     */
    private void showMode() {
        if (states.get(mode) == null) {
            states.put(mode, new FunnelState());
        }
        // Mode 4 loads the subordinates' statistics from the server
        if (mode == 4) {
            loadStatistics();
        } else {
            progressBar.setVisibility(View.GONE);
            // Counts the customers the mode's state lets through; a new state lets all through.
            List<CustomerModel> list = states.get(mode).loader.apply(
                    CustomerManager.getInstance().getCustomers(mode));
            // Uses the mode and its filtered list to build new counts.
            counts = SaleFunnelStatistics.getInstance().getCounts(mode, list);
            adapter.notifyDataSetChanged();
        }
    }

    SaleFunnelAdapter adapter;

    private void loadStatistics() {
        getActivity();
        progressBar.setVisibility(View.VISIBLE);
        // The request carries the mode's last filter condition, which stays as FunnelState sets it
        // until a filter event arrives.
        GetSubOpportunityStatics request = new GetSubOpportunityStatics(
                states.get(mode).condition
        );
        new PelvaraHttpResponseHandler(request, new SubOpportunityStaticsListener(this));
        PelvaraRestClient.execute(request);
    }

    /**
     * Server statistics are reloaded only while mode 4 is shown.
     */
    public void onEventMainThread(OnSubOpportunityChangeEvent event) {
        if (mode == 4) {
            loadStatistics();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Acts only on filter events for the visible mode.
     */
    public void onEvent(OnCustomerFilteEvent event) {
        if (event.type == mode) {
            FunnelState state = states.get(mode);
            // Stored before the branch so later mode 4 reloads, from setMode or a change event,
            // reuse the same condition.
            state.condition = event.condition;
            if (mode == 4) {
                loadStatistics();
            } else {
                List<CustomerModel> list = state.loader.apply(
                        CustomerManager.getInstance().getCustomers(mode),
                        event.condition);
                counts = SaleFunnelStatistics.getInstance().getCounts(mode, list);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
