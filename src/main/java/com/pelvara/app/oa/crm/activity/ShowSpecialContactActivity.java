/*
 * Shows the contacts of the customer passed in the launching Intent, loading them from the server
 * into a list whose rows open each contact's page. Each successful load replaces the list, shows
 * the empty view when it is empty and rebuilds the menu, which offers "新建" only when the returned
 * codes include CONTACT_CREATE. A contact-list change event on EventBus triggers a reload; the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts of one customer. A contact opens its page; "新建" adds one when CONTACT_CREATE is
 * granted.
 */
public class ShowSpecialContactActivity extends RootActivity {
    /**
     * Passed after 0 in the single request each load makes; no further request follows.
     */
    private static final int MAX_CONTACTS = 1000;

    private CustomerModel customer;
    /**
     * Final and shared with the adapter, so loads refill it in place; a new list would leave the
     * adapter drawing the old one.
     */
    private final List<ContactModel> contacts = new ArrayList<>();
    private CrmContactAdapter adapter;
    private View emptyView;
    /**
     * Stays false until the first successful load, so the menu has no create item before then.
     */
    private boolean canCreate;

    public static Intent getIntent(Context context, CustomerModel customer) {
        Intent intent = new Intent(context, ShowSpecialContactActivity.class);
        // The key must match the one onCreate reads back.
        intent.putExtra("customer", customer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_contacts);
        initToolbar();
        // Must be non-null: loadContacts and the create action both dereference it.
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        setTitle("联系人");
        emptyView = findViewById(R.id.empty_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new CrmContactAdapter(this, contacts);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes contacts, the same list the adapter draws.
                startActivity(CrmContactActivity.getIntent(ShowSpecialContactActivity.this, contacts.get(position).getId()));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        loadContacts();
    }

    private void loadContacts() {
        showLoading();
        ContactApiController.loadCustomerFeed(this, String.valueOf(customer.getId()), 0, MAX_CONTACTS, new ContactApiController.OnContactApiCallback() {
            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(ShowSpecialContactActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {
                dismissLoading();
                contacts.clear();
                contacts.addAll((List<ContactModel>) objects[0]);
                canCreate = ((List<String>) objects[1]).contains("CONTACT_CREATE");
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
                // Makes onCreateOptionsMenu run again so the new canCreate shows or hides "新建".
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Runs on the main thread, so it may touch the views; every event triggers a full reload.
     */
    public void onEventMainThread(OnContactListChangedEvent event) {
        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canCreate) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("新建");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            CrmPageUtils.openContactsById(this, customer.getId());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from reloading into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
