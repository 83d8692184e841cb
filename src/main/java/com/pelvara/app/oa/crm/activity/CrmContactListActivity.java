/*
 * Keeps a paged, name-ordered list of the user's contacts in a single list shared with the
 * adapter. Swipe-to-refresh, the load-more listener and every OnContactListChangedEvent all run
 * through refresh or loadPage, where the request offset is the number of contacts already held.
 * Tapping a row opens that contact read-only in CrmContactActivity.
 */
package com.pelvara.app.oa.crm.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.CrmPageUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * My CRM contacts in pages of 20, by name (the deep link wbg://crm/contact). The menu searches,
 * imports from the phone book and creates a contact.
 */
public class CrmContactListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Serves both as the request limit and as the test for the last page in loadPage.
     */
    private static final int PAGE_SIZE = 20;

    private CustomSwipeRefreshView swipeRefreshView;
    private View emptyView;
    /**
     * This is the same instance the adapter reads, so it is changed in place with clear and
     * addAll, followed by notifyDataSetChanged, and never replaced.
     */
    private final List<ContactModel> contacts = new ArrayList<>();
    private CrmContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_contact_list);
        initToolbar();
        setTitle("联系人");
        swipeRefreshView = findViewById(R.id.swipe_layout);
        emptyView = findViewById(R.id.empty_view);
        RecyclerView recyclerView = findViewById(R.id.pull_refresh_list);
        adapter = new CrmContactAdapter(this, contacts);
        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes contacts directly, and the contact's id opens the read-only
                // detail.
                startActivity(CrmContactActivity.getIntent(CrmContactListActivity.this, contacts.get(position).getId()));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is wrapped for header and footer support, and the inner adapter is the one
        // notified of changes.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        // Saves and creations in other screens post OnContactListChangedEvent, which reloads this
        // list. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        refresh();
    }

    private void refresh() {
        // Clearing first makes the following loadPage request from offset 0.
        contacts.clear();
        swipeRefreshView.setState(1);
        loadPage();
    }

    private void loadPage() {
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderField = "name";
        condition.orderDirection = "ASC";
        // The offset is contacts.size(). Example: with 40 contacts held, the next request starts
        // at 40 and asks for 20 more.
        ContactApiController.filterMyContacts(this, condition, "ALL", contacts.size(), PAGE_SIZE, new CrmApiCallback() {
            @Override
            public void onError(String errorMessage) {
                // On error the contacts already held stay as they are.
                swipeRefreshView.setRefreshing(false);
                Toast.makeText(CrmContactListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... objects) {
                List<ContactModel> page = (List<ContactModel>) objects[0];
                contacts.addAll(page);
                // State 2 is set when the page came back shorter than PAGE_SIZE and the list is
                // not empty, and state 1 otherwise. Example: 40 held plus 13 returned gives 53 and
                // state 2. An empty first page keeps state 1 and shows the empty view.
                swipeRefreshView.setState(page.size() < PAGE_SIZE && !contacts.isEmpty() ? 2 : 1);
                swipeRefreshView.setRefreshing(false);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Delivered on the main thread, so refresh can touch the views. Any change reloads the list
     * from the first page.
     */
    public void onEventMainThread(OnContactListChangedEvent event) {
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoad() {
        loadPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_contact_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three items starts another screen and consumes the click. Any other item
        // goes to the base handling.
        if (item.getItemId() == R.id.menu_search) {
            startActivity(CrmContactSearchActivity.buildIntent(this));
            return true;
        } else if (item.getItemId() == R.id.menu_import) {
            startActivity(CrmImportContactsActivity.getIntent(this));
            return true;
        } else if (item.getItemId() == R.id.menu_create) {
            CrmPageUtils.openContacts(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
