/*
 * Shows a paged list of undone opportunities for a set of contacts within a day window, with
 * pull-to-refresh, load-more and reloads on opportunity change events. buildIntent puts the day
 * count in the extras and the contacts in App data keyed by this class, and initData reads both
 * back and attaches the adapter to the shared opportunities list. Each fetch sends the current
 * list size as offset and 20 as page size, so reloadData clears the list before fetching, while
 * onLoad appends the next page.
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
import com.pelvara.app.oa.crm.adapter.CrmPlatformOpportunityAdapter;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformOpportunityListActivity extends RootActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener,
        RecyclerViewOnItemClickListener{
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    private CrmPlatformOpportunityAdapter adapter ;
    /**
     * Shared with the adapter; its size is the offset of the next request.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();

    /**
     * Filled from App data in initData, and stays empty if nothing was stored.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Day window for the query, read from the "days" extra with a default of 7.
     */
    private int days;

    /**
     * Used for the first load, pull-to-refresh and change events: clearing the list makes the
     * fetch start at offset 0, and the swipe state is reset and its loading indicator shown.
     */
    private void reloadData() {
        opportunities.clear();
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.showLoading();
        getOpportunityList();
    }

    public static Intent buildIntent(Context context, int days ,List<Contact> contacts) {
        Intent intent = new Intent(context, PlatformOpportunityListActivity.class);
        intent.putExtra("days", days);
        App.putData(PlatformOpportunityListActivity.class, contacts);
        return intent;
    }

    private void getOpportunityList() {
        // With 20 items already loaded, this asks for offset 20 and 20 more.
        CrmPlatformApiController.getUndoneOpportunities(this,contacts,days
                , opportunities.size()
                , 20
                , new CrmApiCallback() {
            @Override
            public void onResult(Object... obj) {
                List<OpportunityModel> opportunityModels = (List<OpportunityModel>) obj[0];
                // A non-empty page is appended and sets state 1; an empty page after earlier data
                // sets state 2; an empty first page only shows the empty view.
                if (!opportunityModels.isEmpty()) {
                    opportunities.addAll(opportunityModels);
                    mSwipeRefreshView.setState(1);
                } else if (opportunityModels.isEmpty() && !opportunities.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                }
                mEmptyView.setVisibility(opportunities.isEmpty() ? View.VISIBLE : View.GONE);
                mSwipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                // Loaded items remain on error, and the callback's message is shown in a toast.
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(PlatformOpportunityListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData() {
        List<Contact> contactList = (List) App.getData(PlatformOpportunityListActivity.class);
        days = getIntent().getIntExtra("days",7);
        // Null App data leaves contacts empty rather than null.
        if (contactList != null)contacts.addAll(contactList);
        adapter = new CrmPlatformOpportunityAdapter(this, opportunities);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void initView(){
        initToolbar();
        setTitle("商机提醒");
        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        TextView mTvEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        mTvEmptyTitle.setText("暂无客户");
        TextView hint = mEmptyView.findViewById( R.id.tv_empty_hint);
        hint.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_opportunity_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        // initData must run before reloadData, because it sets the days and contacts that the
        // fetch sends.
        initData();
        reloadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        reloadData();
    }


    @Override
    public void onItemClick(View v, int position) {
        // Position indexes opportunities directly to pick the id passed to the detail screen.
        startActivity(OpportunityDetailActivity.getIntent(PlatformOpportunityListActivity.this, opportunities.get(position).id));
    }


    @Override
    public void onLoad() {
        // Fetches the next page at the current offset, without clearing the list or showing the
        // loading indicator.
        getOpportunityList();
    }

    @Override
    public void onRefresh() {
        reloadData();
    }
}
