/*
 * Filters the search fragment's customers by name each time the text changes. The matches go to
 * the fragment's list controller, and the list and empty view are toggled. Only afterTextChanged
 * does any work.
 */
package com.pelvara.oa.crm.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.pelvara.oa.crm.view.CustomerListView;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the customers whose name contains the typed text; the empty view shows when text matches
 * nobody. No text shows no customers.
 */
class SearchTextWatcher implements TextWatcher {
    private final CustomerSearchFragment fragment;
    private final View emptyView;
    private final CustomerListView listView;

    SearchTextWatcher(CustomerSearchFragment fragment, View emptyView, CustomerListView listView) {
        this.fragment = fragment;
        this.emptyView = emptyView;
        this.listView = listView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes text of only spaces count as no text, so it shows nothing.
        String text = s.toString().trim();
        List<CustomerModel> found = new ArrayList<>();
        // A null customer list is treated like an empty one.
        if (!TextUtils.isEmpty(text) && fragment.customers != null) {
            for (CustomerModel customer : fragment.customers) {
                // Case-sensitive substring test, and customers with no name never match. For
                // example "ab" matches "Zab" but not "AB".
                if (customer.getName() != null && customer.getName().contains(text)) {
                    found.add(customer);
                }
            }
        }
        fragment.listController.setModels(found);
        // Shows the empty view only when there is text and nothing matched. With no text, both the
        // list and the empty view are hidden.
        emptyView.setVisibility(!TextUtils.isEmpty(text) && found.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
