/*
 * Lists customers needing follow-up for a day count and a contact list handed over by getIntent,
 * fetching them from CrmPlatformApiController in pages of 20. Each request's offset is the number
 * of rows already in items. reload therefore clears items to start from the top, while onLoad
 * appends the next page. The loading flag marks requests started by the swipe view, which skip the
 * loading dialog. An OnCreateEvent of type 5, 6 or 7 on the event bus also restarts the list from
 * the first page.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.UnFollowedCustomerAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnFollowCustomerListActivity extends RootActivity implements
        RecyclerViewOnItemClickListener, SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    /**
     * Found and configured on the first setEmptyView call, then reused on later calls.
     */
    private View emptyView;

    /**
     * Passed to the adapter in initData; its size is the offset of the next request.
     */
    private List<UnfollowedCustomerModel> items = new ArrayList<>();

    private List<Contact> contacts = new ArrayList<>();

    /**
     * True while a swipe refresh or load-more request runs, so loadList skips the loading dialog;
     * both callbacks set it back to false.
     */
    private boolean loading = false;

    private int days;

    private void loadList() {
        if (!loading) { // 正常加载显示loading
            showLoading();
        }
        // Offset is items.size() with a page size of 20, so after 40 loaded rows the next call
        // asks for rows starting at offset 40.
        CrmPlatformApiController.getUnfollowedCustomers(this, contacts, days, items.size(), 20, new CrmApiCallback() {
            @Override
            public void onResult(Object... data) {
                dismissLoading();
                List<UnfollowedCustomerModel> newData = (List<UnfollowedCustomerModel>)data[0];
                // An empty page adds no rows. It sets state 2 only when rows were already loaded,
                // so an empty first page leaves the state unchanged and shows the empty view.
                if (!newData.isEmpty()) {
                    items.addAll(newData);
                    mSwipeRefreshView.setState(1);
                }
                if (newData.isEmpty() && !items.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                setEmptyView();
                mSwipeRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                // On failure the rows already loaded stay in place, and the state goes back to 1.
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(UnFollowCustomerListActivity.this, message, Toast.LENGTH_SHORT).show();
                loading = false;
            }
        });
    }

    private void reload() {
        // Clearing first makes the next request start at offset 0 instead of appending after the
        // old rows.
        items.clear(); //重置items
        mSwipeRefreshView.setState(1);
        loadList();
    }

    /**
     * Contacts go through App.putData, keyed by this class, not through the intent. initData
     * reads them back.
     */
    public static Intent getIntent(Context context, int days, List<Contact> contacts) {
        Intent intent = new Intent(context, UnFollowCustomerListActivity.class);
        intent.putExtra("days", days);
        App.putData(UnFollowCustomerListActivity.class, contacts);
        return intent;
    }

    private void initData() {
        List<Contact> contactArray = (List<Contact>)App.getData(UnFollowCustomerListActivity.class);
        // Defaults to 7 days when the extra is absent. Contacts are copied only when App.getData
        // returns a list; otherwise contacts stays empty.
        days = getIntent().getIntExtra("days", 7);
        if (contactArray != null) {
            contacts.addAll(contactArray);
        }
        UnFollowedCustomerAdapter adapter = new UnFollowedCustomerAdapter(this, items);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void initView() {
        initToolbar();
        setTitle("待跟进客户");
        setEmptyView();
    }

    private void setEmptyView() {
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ImageView image = emptyView.findViewById(R.id.empty_image);
            image.setImageResource(R.drawable.crm_empty_customer);
            ((TextView)emptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
            ((TextView)emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }
        // Runs after every successful load, so the placeholder follows whether items holds any
        // rows.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfollow_customer_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so events stop reaching this screen once
        // it is destroyed.
        EventBus.getDefault().register(this);
        initView();
        initData();
        // reload runs after initData because its request needs the days and contacts read there.
        reload();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Triggered Events
    ///////////////////////////////////////////////////////////////////////////

    public void onEvent(final OnCreateEvent event) {
        // Types 5, 6 and 7 drop the loaded rows and fetch again from offset 0; any other type is
        // ignored.
        if (event.type == 7
                || event.type == 5
                || event.type == 6) {
            reload();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(View v, int position) {
        // position indexes items directly, and only the id from the model built here is passed to
        // CustomerDetailActivity.
        UnfollowedCustomerModel item = items.get(position);
        CustomerModel customerModel = new CustomerModel();
        customerModel.setId(item.id);
        customerModel.setName(item.name);
        CustomerDetailActivity.navToCustomerDetail(this, customerModel.getId());
    }

    ///////////////////////////////////////////////////////////////////////////
    //  swipe_refresh
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoad() {
        // Set before loadList so the swipe view's own indicator replaces the dialog; the offset
        // continues after the rows already shown.
        loading = true;
        loadList();
    }

    @Override
    public void onRefresh() {
        // Sets the same flag as onLoad, but reload clears the rows, so the list starts again from
        // offset 0.
        loading = true;
        reload();
    }
}
