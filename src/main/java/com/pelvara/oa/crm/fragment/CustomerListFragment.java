/*
 * Shows one customer list whose content depends on an integer mode, keeping one
 * CustomerListController per mode. onCreateView reads the mode, binds a controller to the list
 * view, applies any models passed in the arguments and registers for events. setMode switches to
 * another mode and starts a LoadCustomersTask where needed. Change events decide by mode whether
 * to start that task, and filter or sort events go to the current mode's controller.
 */
package com.pelvara.oa.crm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.controller.CustomerListController;
import com.pelvara.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.oa.crm.event.OnCustomerFilteEvent;
import com.pelvara.oa.crm.event.OnCustomerSortEvent;
import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnSubCustomerChangedEvent;
import com.pelvara.oa.crm.view.CustomerListView;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;

/**
 * 客户tab的列表页，」我的客户「，「下属客户」都放在这里面
 */
public class CustomerListFragment extends Fragment {
    int mode;
    private CustomerListView listView;
    /**
     * One controller per mode, created on first use and kept across later mode switches.
     */
    SparseArray<CustomerListController> controllers = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_customer_list, container,
                        false);
        mode = getArguments().getInt("mode", 0);
        listView = rootView.findViewById(R.id.all_customer_list);
        listView.setDialWindowListener(new CustomerListener(this));
        View emptyView = rootView.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // Runs after listView is found, because the new controller is bound to it.
        initController();
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // Models passed in the arguments go to the current mode's controller; for mode 0, which
        // initController does not load, this is the only data source in this class.
        if (null != bundle && bundle.containsKey("models")) {
            ArrayList models = (ArrayList) bundle.getSerializable("models");
            controllers.get(mode).setModels(models);
        }

        return rootView;
    }

    private void initController() {
        CustomerListController controller = new CustomerListController();
        controller.setListView(listView);
        controllers.put(mode, controller);
        // Mode 0 is not loaded here; every other mode starts a LoadCustomersTask at once.
        if (mode != 0) {
            loadCustomers();
        }
    }

    /**
     * A new mode gets a fresh controller, loaded unless the mode is 0; a known mode keeps its
     * controller and reloads.
     */
    public final void setMode(int _mode) {
        if (mode != _mode) {
            mode = _mode;
            CustomerListController controller = controllers.get(mode);
            if (controller == null) {
                initController();
            } else {
                loadCustomers();
            }
        }
    }

    private void loadCustomers() {
        new LoadCustomersTask(this).start();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads only for modes other than 0 and 4, and only when a controller exists for the mode.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (mode == 4) {
            return;
        }

        if (mode == 0) {
            return;
        }

        CustomerListController controller = controllers.get(mode);
        if (controller != null) {
            loadCustomers();
        }
    }

    /**
     * Only mode 4 reloads on this event.
     */
    public void onEvent(OnSubCustomerChangedEvent event) {
        if (mode == 4) {
            loadCustomers();
        }
    }

    /**
     * Reloads in every mode, including mode 0.
     */
    public void onEvent(OnCustomerDictsChangedEvent event) {
        loadCustomers();
    }

    /**
     * Acts only when the event's type equals the current mode; that mode's controller exists
     * because initController ran for it.
     */
    public void onEvent(OnCustomerFilteEvent event) {
        if (mode == event.type) {
            CustomerListController controller = controllers.get(mode);
            controller.applyFilter(event.condition);
        }
    }

    /**
     * Same mode check as the filter event, but applies the sort option instead.
     */
    public void onEvent(OnCustomerSortEvent event) {
        if (mode == event.type) {
            CustomerListController controller = controllers.get(mode);
            controller.applySort(event.sort);
        }
    }
}
