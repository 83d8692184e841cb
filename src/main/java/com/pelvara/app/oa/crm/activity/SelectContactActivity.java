/*
 * Shows a pageable, searchable list of CRM contacts to pick from, and on the OK menu item posts
 * the picks over EventBus as an AssociateEvent, then closes. Callers start it through either
 * runActivity overload. These park the preselected contacts in App's data store and pass category
 * flags, customer id and select mode as extras, which onCreate reads back before loading the first
 * page. contactList and selectedContacts are the same instances held by SelectContactAdapter, so
 * they are only changed in place. Pages of 20 are fetched at offset contactList.size(), and
 * refreshView clears the list and bumps requestGeneration so replies already in flight are
 * dropped.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectContactAdapter;
import com.pelvara.app.oa.crm.controller.ContactApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmFilterCondition;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.tv_text_with_icon) TextView mTvTitle;
    @BindView(R.id.tv_select_count) TextView mTvSelectCount;
    @BindView(R.id.layout_selection) View mLayoutSelection;
    @BindView(R.id.swipe_layout) CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list) RecyclerView mRecyclerView;
    @BindView(R.id.empty_view) View mEmptyView;

    private SelectContactAdapter adapter;
    /**
     * Its size is the paging offset for the next request, so it must be cleared rather than
     * reassigned; the adapter keeps this exact reference.
     */
    private List<ContactModel> contactList = new ArrayList<>();
    /**
     * Shared with the adapter and with ShowSelectedContactsActivity; replaced only via
     * clear/addAll so every holder sees the change.
     */
    private List<ContactModel> selectedContacts = new ArrayList<>();
    /**
     * Null until the search view first changes; showEmptyView treats null and "" alike, but the
     * stale check in searchContactList compares with TextUtils.equals, where they differ.
     */
    private String searchText;
    /** Bumped whenever the list is cleared, so responses to requests sent before that are dropped. */
    private int requestGeneration;
    /**
     * Bit set of CONTACT_* values from the intent; for example CONTACT_ALL |
     * CONTACT_WITHOUT_CUSTOMER = 5 offers two categories.
     */
    private int typeFlags;
    private long customerId;
    private int selectMode;
    /**
     * getContactList dispatches on this value; CONTACT_NONE means nothing is requested and the
     * empty view is shown.
     */
    private int selectedCategory = CONTACT_NONE;

    public static final String TYPE = "type";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String SELECT_MODE = "select_mode";

    /**
     * Each non-zero value is a distinct bit, so callers can OR them together for TYPE;
     * CONTACT_NONE (0) yields no categories.
     */
    public static final int CONTACT_NONE = 0;
    public static final int CONTACT_ALL = 1;
    public static final int CONTACT_WITH_CUSTOMER = 1 << 1;
    public static final int CONTACT_WITHOUT_CUSTOMER = 1 << 2;
    public static final int CONTACT_FOR_ONE_CUSTOMER = 1 << 3;

    public static final int MULTIPLY_SELECT_CONTACT = 1001;
    public static final int SINGLE_SELECT_CONTACT = 1002;

    /**
     * Reacts only to the selection bar; the selection screen can edit the picks and hand back a
     * list.
     */
    private View.OnClickListener itemClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch(v.getId()){
                case R.id.layout_selection:
                    ShowSelectedContactsActivity.runActivity(SelectContactActivity.this, selectedContacts, true, new ShowSelectedContactsActivity.OnConfrimCallback() {
                        @Override
                        public void onConfirm(List<ContactModel> selectedFriends) {
                            // A null result leaves the current selection, adapter and counter as
                            // they were.
                            if(null != selectedFriends){
                                selectedContacts.clear();
                                selectedContacts.addAll(selectedFriends);
                                adapter.notifyDataSetChanged();
                                mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");
                            }
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        ButterKnife.bind(this);
        // Defaults: no flags gives no categories, a missing customer id becomes -1, and
        // multi-select is assumed.
        typeFlags = getIntent().getIntExtra(TYPE, CONTACT_NONE);
        customerId = getIntent().getLongExtra(CUSTOMER_ID, -1);
        selectMode = getIntent().getIntExtra(SELECT_MODE, MULTIPLY_SELECT_CONTACT);
        invalidateOptionsMenu();
        // Reads back what runActivity stored under this class; a null or empty list simply means
        // nothing is preselected.
        List<ContactModel> list = (List<ContactModel>) App.getData(SelectContactActivity.class);
        if(ArrayUtils.isNotEmpty(list)){
            selectedContacts.addAll(list);
        }
        // initView must run before getContactList, because buildCategoryItems sets
        // selectedCategory, and the fetch dispatches on it.
        initView();
        getContactList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索联系人");
        // Hidden for the single-customer category, because loadCustomerFeed takes no search text.
        searchItem.setVisible(selectedCategory != CONTACT_FOR_ONE_CUSTOMER);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke triggers refreshView, clearing the list and fetching the first
                // page for the new text.
                searchText = String.valueOf(newText);
                refreshView();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Converts the picks to associate data, posts them for any EventBus subscriber, and
            // then finishes; super is still called afterwards.
            case R.id.ok:
                AssociateType associateType = new CrmContactAssociateType();
                associateType.setDataList(ContactModel.convertAssociate(selectedContacts));
                AssociateEvent event = new AssociateEvent(associateType);
                EventBus.getDefault().post(event);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        refreshView();
    }

    @Override
    public void onLoad() {
        getContactList();
    }

    public void initView(){
        initToolbar();
        List<CategorySelector.CategoryItem> categories = buildCategoryItems();
        // With zero or one category there is nothing to switch, so a plain title is used;
        // otherwise mTvTitle becomes the selector's anchor.
        if(categories.size() <= 1){
            setTitle("选择联系人");
        }else{
            mTvTitle.setVisibility(View.VISIBLE);
            mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");
            CategorySelector selector = new CategorySelector(this, mTvTitle, categories, new CategorySelector.OnTypeChangedListener(){
                @Override
                public void onTypeChanged(int index, String showName) {
                    // Choosing the active category again does nothing. Switching clears the search
                    // and rebuilds the menu so search visibility follows the new category.
                    if(selectedCategory == index) return;
                    selectedCategory = index;
                    searchText = "";
                    mTvTitle.setText(showName);
                    invalidateOptionsMenu();
                    refreshView();
                }
            });
            mTvTitle.setText(selector.getSelectedName());
        }

        mLayoutSelection.setOnClickListener(itemClickListener);
        mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the shared lists and reports the new selection count through
        // onSelect.
        adapter = new SelectContactAdapter(this, selectMode, contactList, selectedContacts, new SelectContactAdapter.OnSelectCallback() {
            @Override
            public void onSelect(int count) {
                mTvSelectCount.setText("已选择" + count + "个联系人");
            }
        });
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // The list is still empty here, so the empty view shows until the first page arrives.
        showEmptyView();
    }

    private void refreshView() {
        // Order matters: clearing first makes the next request start at offset 0, and the
        // increment makes callbacks from earlier requests return early.
        contactList.clear();
        requestGeneration++;
        // Resets the refresh view to the state the callbacks set after a non-empty page.
        mSwipeRefreshView.setState(1);
        mSwipeRefreshView.setRefreshing(true);
        getContactList();
    }

    /**
     * Passes the selection through App's data store keyed by this class rather than as an extra;
     * onCreate reads it back.
     */
    public static void runActivity(Context context, List<ContactModel> selectedList, int type, int selectMode, long customerId) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        App.putData(SelectContactActivity.class, selectedList);
        intent.putExtra(TYPE, type);
        intent.putExtra(SELECT_MODE, selectMode);
        intent.putExtra(CUSTOMER_ID, customerId);
        context.startActivity(intent);
    }

    /**
     * Maps the category to a scope string for filterMyContacts, or uses the customer feed; an
     * unmatched value stops the spinner and sends no request.
     */
    private void getContactList(){
        if(selectedCategory == CONTACT_ALL){
            searchContactList("ALL");
        }else if(selectedCategory == CONTACT_WITH_CUSTOMER){
            searchContactList("ASSOCIATED");
        }else if(selectedCategory == CONTACT_WITHOUT_CUSTOMER){
            searchContactList("UNASSOCIATED");
        }else if(selectedCategory == CONTACT_FOR_ONE_CUSTOMER){
            getContactListForOneCustomer();
        }else{
            mSwipeRefreshView.setRefreshing(false);
            showEmptyView();
        }
    }

    @NonNull
    private List<CategorySelector.CategoryItem> buildCategoryItems() {
        List<CategorySelector.CategoryItem> categories = new ArrayList<>();
        if((typeFlags & CONTACT_ALL) == CONTACT_ALL){
            categories.add(new CategorySelector.CategoryItem(CONTACT_ALL, "我的联系人"));
            selectedCategory = CONTACT_ALL;
        }

        if((typeFlags & CONTACT_WITH_CUSTOMER) == CONTACT_WITH_CUSTOMER){
            categories.add(new CategorySelector.CategoryItem(CONTACT_WITH_CUSTOMER, "绑定客户的联系人"));
            if(selectedCategory == CONTACT_NONE) selectedCategory = CONTACT_WITH_CUSTOMER;
        }

        if((typeFlags & CONTACT_WITHOUT_CUSTOMER) == CONTACT_WITHOUT_CUSTOMER){
            categories.add(new CategorySelector.CategoryItem(CONTACT_WITHOUT_CUSTOMER, "未绑定客户的联系人"));
            if(selectedCategory == CONTACT_NONE) selectedCategory = CONTACT_WITHOUT_CUSTOMER;
        }

        if((typeFlags & CONTACT_FOR_ONE_CUSTOMER) == CONTACT_FOR_ONE_CUSTOMER){
            categories.add(new CategorySelector.CategoryItem(CONTACT_FOR_ONE_CUSTOMER, "该客户的联系人"));
            if(selectedCategory == CONTACT_NONE) selectedCategory = CONTACT_FOR_ONE_CUSTOMER;
        }
        return categories;
    }

    /**
     * Snapshots the search text and generation at send time, then asks for 20 contacts sorted by
     * name ascending, starting at offset contactList.size().
     */
    public void searchContactList(final String scope){
        final String query = searchText;
        final int generation = requestGeneration;
        CrmFilterCondition condition = new CrmFilterCondition();
        condition.orderDirection = "ASC";
        condition.orderField = "name";
        condition.item = query;
        ContactApiController.filterMyContacts(this, condition, scope, contactList.size(), 20, new CrmApiCallback(){
            @Override
            public void onResult(Object... args) {
                // ignore results of a query that is no longer current
                if(!TextUtils.equals(query, searchText) || generation != requestGeneration) return;

                // Example: with 45 matches, pages of 20, 20 and 5 are appended; the next load
                // returns nothing and, since the list is non-empty, sets state 2. An empty first
                // page leaves the state alone and shows the empty view.
                List<ContactModel> contacts = (List<ContactModel>) args[0];
                if(!contacts.isEmpty()){
                    contactList.addAll(contacts);
                    mSwipeRefreshView.setState(1);
                }
                if(contacts.isEmpty() && !contactList.isEmpty()){
                    mSwipeRefreshView.setState(2);
                }
                mSwipeRefreshView.setRefreshing(false);
                showEmptyView();
            }

            @Override
            public void onError(String hint) {
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(SelectContactActivity.this, hint, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pages through one customer's contacts using customerId as text, which is "-1" if none was
     * passed; only the generation is checked since there is no query.
     */
    public void getContactListForOneCustomer(){

        final int generation = requestGeneration;
        ContactApiController.loadCustomerFeed(this, String.valueOf(customerId), contactList.size(), 20, new ContactApiController.OnContactApiCallback(){

            @Override
            public void onResult(Object... args) {
                if(generation != requestGeneration) return;
                List<ContactModel> models = (List<ContactModel>) args[0];
                if(!models.isEmpty()){
                    contactList.addAll(models);
                    mSwipeRefreshView.setState(1);
                }
                if(models.isEmpty() && !contactList.isEmpty()){
                    mSwipeRefreshView.setState(2);
                }
                mSwipeRefreshView.setRefreshing(false);
                showEmptyView();
            }

            @Override
            public void onError(String hint) {
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(SelectContactActivity.this, hint, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showEmptyView() {
        if(contactList.isEmpty()){
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
            TextView title = mEmptyView.findViewById(R.id.tv_empty_title);
            // Picks the no-search-results art when a search is active, otherwise the no-contacts
            // art.
            if(!TextUtils.isEmpty(searchText)){
                emptyImage.setImageResource(R.drawable.crm_empty_search);
                title.setText("没有相关搜索结果");
            }else{
                emptyImage.setImageResource(R.drawable.crm_empty_contact);
                title.setText("暂无联系人");
            }
        }else{
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the preselection from the associate parameter via convertAssociate2 and copies its
     * type, customer id and select mode into the extras.
     */
    public static void runActivity(Context context, CrmContactAssociateType param) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        App.putData(SelectContactActivity.class, ContactModel.convertAssociate2(param.data));
        intent.putExtra(TYPE, param.type);
        intent.putExtra(CUSTOMER_ID, param.customerId);
        intent.putExtra(SELECT_MODE, param.selectMode);
        context.startActivity(intent);
    }

}
