/*
 * Draws a horizontal bar chart with one bar per status dictionary item, sized by how many
 * customers of the current mode have that status. One ImageAddListener per mode, kept in a
 * SparseArray, holds that mode's filter, the BarEntity list given to the chart and the customers
 * last drawn, so a mode keeps its filter across mode switches and view recreation. onCreateView
 * builds a new mode's first bars from CustomerManager's precomputed status counts. Mode switches,
 * customer, dictionary and filter events all redraw through updateChart, which recounts statuses
 * from the list it is given. UserOrganizationsResolver decides for each list whether the old or
 * the current status dictionary is used.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.oa.crm.event.OnCustomerFilteEvent;
import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnSubCustomerChangedEvent;
import com.pelvara.oa.crm.util.UserOrganizationsResolver;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.manager.CustomerStatusManager;
import com.pelvara.oa.model.CrmModel.BarEntity;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.views.crm.HorizontalBarChart;

import java.util.ArrayList;
import java.util.List;

public class CustomerStatusFragment extends Fragment {

    /**
     * Key into states. Mode 4 follows subordinate-customer events, and every other value follows
     * the user's own customer events.
     */
    int mode;
    /**
     * Per-mode state, created lazily in onCreateView or switchMode and never removed, so it
     * outlives the view.
     */
    SparseArray<ImageAddListener> states = new SparseArray<>();
    private HorizontalBarChart chart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(2130903240, container, false);
        chart = contentView.findViewById(R.id.crm_status_chart);
        chart.setItemHeight(120);
        chart.setOnItemClickListener(new StatusChartItemClickListener(this));

        // The fragment must be created with an arguments Bundle; a missing "mode" entry falls back
        // to 0.
        mode = getArguments().getInt("mode",0);

        // A mode keeps its state, and with it its filter, when the view is created again.
        if (states.get(mode) != null) {
            updateChart(states.get(mode).filter.apply(CustomerManager.getInstance().getCustomers(mode)));
            return contentView;
        }
        // A new state starts with an empty filter history, so the first bars below come from the
        // unfiltered counts.
        states.put(mode, new ImageAddListener());

        boolean useOldCustomerStatus = UserOrganizationsResolver.usesOldStatus(CustomerManager.getInstance().getCustomers(mode));

        List<DictItem> items = useOldCustomerStatus ?
                CustomerStatusManager.getInstance().getOldStatusDicts() : CustomerStatusManager.getInstance().getStatusDicts();

        // Unlike updateChart, this path takes ready-made counts from CustomerManager instead of
        // counting the list itself.
        SparseIntArray counts = CustomerManager.getInstance().getStatusCounts(mode);

        if (items != null) {

            if(useOldCustomerStatus) {
                // Only the old dictionary needs unknown statuses folded into key -1.
                mergeOtherStatuses(counts);
            }

            // max scales the chart: with counts {1:3, 2:5} and dictionary ids 1, 2 and 3, the bars
            // are 3, 5 and 0, and max is 5.
            int max = 0;
            for (DictItem item : items) {
                int count = 0;
                if (counts.indexOfKey(item.getId()) >= 0) {
                    count = counts.get(item.getId());
                    if (counts.get(item.getId()) > max)
                        max = counts.get(item.getId());
                }

                BarEntity entity = new BarEntity(item, count, getResources().getColor(2131361853));
                states.get(mode).entities.add(entity);
            }

            chart.setMaxValue(max);
        }

        chart.setEntities(states.get(mode).entities);

        return contentView;
    }

    /**
     * Does nothing for the mode already shown. An unseen mode gets a fresh state and its
     * unfiltered customers, and a known mode gets its saved filter applied again.
     */
    public final void switchMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;

            if (states.get(mode) == null) {
                states.put(mode, new ImageAddListener());
                updateChart(CustomerManager.getInstance().getCustomers(mode));
            } else {
                updateChart(states.get(mode).filter.apply(CustomerManager.getInstance().getCustomers(mode)));
            }
        }
    }

    // Counts of statuses missing from the current dictionary are summed under key -1
    private static void mergeOtherStatuses(SparseIntArray counts) {
        // Starts as every key and loses each key that matches a current-dictionary id, leaving
        // only the unknown ones.
        ArrayList<Integer> otherStatuses = new ArrayList<>();
        ArrayList<Integer> allStatuses = new ArrayList<>(counts.size());

        for(int i =0; i<counts.size(); i++){
            allStatuses.add(counts.keyAt(i));
        }
        otherStatuses.addAll(allStatuses);

        // Matching is against the current dictionary even when the old one is being drawn, so the
        // -1 bar appears only if the drawn dictionary has an item with id -1.
        List<DictItem> dis = CustomerStatusManager.getInstance().getStatusDicts();
        for (Integer key : allStatuses) {
            for (DictItem di : dis) {
                if (key == di.getId()) {
                    // key is an Integer, so this removes that element rather than the element at
                    // that index.
                    otherStatuses.remove(key);
                    break;
                }
            }
        }

        // Example: counts {1:3, 2:5, 7:2, 9:1} with dictionary ids 1 and 2 gives total 3 and
        // leaves {1:3, 2:5, -1:3}.
        int total = 0;
        for (Integer status : otherStatuses) {
            total += counts.get(status);
            counts.removeAt(counts.indexOfKey(status));
        }
        // Written even when total is 0, so a merged map always contains key -1.
        counts.put(-1, total);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only mode 4 redraws, using the subordinate list passed through that mode's saved filter.
     */
    public void onEventMainThread(OnSubCustomerChangedEvent event) {
        if (mode == 4) {
            updateChart(states.get(mode).filter.apply(
                    CustomerManager.getInstance().getSubCustomers()));
        }
    }

    /**
     * Any mode other than 4 redraws from the user's own customers, whatever that mode's own list
     * is.
     */
    public void onEventMainThread(OnMyCustomerChangedEvent event) {
        if (mode != 4) {
            updateChart(states.get(mode).filter.apply(
                    CustomerManager.getInstance().getMyCustomers()));
        }
    }

    /**
     * The dictionary choice and the bars are both recomputed, so new or renamed status items show
     * up at once.
     */
    public void onEventMainThread(OnCustomerDictsChangedEvent event) {
        updateChart(states.get(mode).filter.apply(
                CustomerManager.getInstance().getCustomers(mode)));
    }

    /**
     * Acts only on filter events aimed at the visible mode; the two-argument apply gets the
     * event's condition.
     */
    public void onEvent(OnCustomerFilteEvent event) {
        if (event.type == mode) {
            updateChart(states.get(mode).filter.apply(
                    CustomerManager.getInstance().getCustomers(mode),
                    event.condition));
        }
    }

    /**
     * Rebuilds the current mode's bars from list. If the mode has no state yet, nothing is drawn.
     */
    private void updateChart(List<CustomerModel> list) {
        ImageAddListener state = states.get(mode);
        if(state != null) {
            state.dirty = true;

            state.entities.clear();
            // customers keeps the exact list last drawn for this mode.
            state.customers.clear();
            state.customers.addAll(list);

            boolean useOldCustomerStatus = UserOrganizationsResolver.usesOldStatus(list);

            List<DictItem> items = useOldCustomerStatus ?
                    CustomerStatusManager.getInstance().getOldStatusDicts() : CustomerStatusManager.getInstance().getStatusDicts();

            // With no dictionary the chart is shown without bars.
            if (items == null) {
                chart.update(state.entities);
                return;
            }

            SparseIntArray counts = new SparseIntArray(items.size());

            int size = list.size();
            for (int i = 0; i < size; i++) {
                CustomerModel customer = list.get(i);
                // SparseIntArray.get returns 0 for an absent key, so statuses [2, 2, 5] count to
                // {2:2, 5:1}.
                counts.put(customer.getStatus(), counts.get(customer.getStatus()) + 1);
            }

            if(useOldCustomerStatus) {
                mergeOtherStatuses(counts);
            }

            // Only dictionary ids are scanned, so statuses outside the dictionary never raise max;
            // each item without customers still gets a bar of 0.
            int max = 0;
            for (DictItem item : items) {
                int count = 0;
                if (counts.indexOfKey(item.getId()) >= 0) {
                    count = counts.get(item.getId());
                    if (counts.get(item.getId()) > max)
                        max = counts.get(item.getId());
                }

                BarEntity entity = new BarEntity(item, count, getResources().getColor(2131361853));
                state.entities.add(entity);
            }

            chart.setMaxValue(max);
            chart.update(state.entities);
        }
    }
}
