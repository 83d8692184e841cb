/*
 * Builds a search screen over customers of one type. It reads the type from the arguments, binds a
 * CustomerListController to the list view and loads that type's customers from CustomerManager
 * once. It then attaches a SearchTextWatcher, which receives this fragment, the empty view and the
 * list view. The empty view is not attached to the list here; only the watcher gets it.
 */
package com.pelvara.oa.crm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.oa.R;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.crm.controller.CustomerListController;
import com.pelvara.oa.crm.view.CustomerListView;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.views.crm.ClearEditText;

import java.util.List;

public class CustomerSearchFragment extends Fragment {
    List<CustomerModel> customers;
    CustomerListController listController = new CustomerListController();
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments() must not be null; a missing "type" key gives 0.
        type = bundle.getInt("type");
        View rootView = inflater.inflate(R.layout.fragment_customer_search, container, false);
        rootView.findViewById(R.id.top_bar_right).setOnClickListener(new ClearSearchClickListener(this));
        CustomerListView listView = rootView.findViewById(R.id.all_customer_list);
        listView.setDialWindowListener(new SearchDialWindowListener(this));
        View emptyView = rootView.findViewById(R.id.empty_view);
        listController.setListView(listView);
        // Fetched only once, when the view is built; nothing in this class refreshes the list
        // later.
        customers = CustomerManager.getInstance().getCustomersByType(type);

        ClearEditText searchEditText = rootView.findViewById(R.id.search_input);
        TextWatcher watcher = new SearchTextWatcher(this, emptyView, listView);
        searchEditText.addTextChangedListener(watcher);
        return rootView;
    }
}
