/*
 * Lists the customers of one status, limited to contacts read from per-user preferences, in a
 * pull-to-refresh list that loads pages of 20. onCreate reads the status from the intent, builds a
 * search condition and requests the first page. Swipe refresh, load-more and EventBus events all
 * go through loadCustomers, which appends each page to customerList and then stores the whole list
 * in CustomerRepository. Paging is by offset: every request passes the current size of
 * customerList, so the refresh paths clear the list first to start again at zero.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.data.CustomerRepository;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.SearchCustomerCondition;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusCustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener{

    /**
     * Intent extra key under which buildIntent stores the status model that onCreate reads back.
     */
    public static final String STATUS = "customer_status_model";

    private View emptyView;

    /**
     * Set to true by pull refresh and load-more so that loadCustomers skips showLoading; both
     * callbacks set it back to false.
     */
    private boolean loading = false;

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeRefreshView;
    /**
     * The adapter is built on this same list object, and each page is appended to it rather than
     * replacing it.
     */
    private List<CustomerModel> customerList = new ArrayList<>();
    private CustomerStatusModel statusModel;
    private SearchCustomerCondition searchCondition;

    /**
     * 客服部门相关人员的列表
     */
    private List<Long> contactIds = new ArrayList<>();

    private void initEmptyView(){
        ((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView)emptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        ((TextView)emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    /**
     * Requests 20 customers starting at offset. A non-empty page resets the repository flags, is
     * appended and sets swipe state 1. An empty page after earlier data sets state 2. An empty
     * first page leaves the state as it is and shows the empty view.
     */
    private void loadCustomers(int offset) {
        if (!loading) {
            showLoading();
        }
        CustomerApiController.searchAllCustomers(this, searchCondition, offset, 20, new CustomerApiController.CustomerApiCallback() {

            @Override
            public void onError(String error) {
                dismissLoading();
                swipeRefreshView.setState(1);
                swipeRefreshView.setRefreshing(false);
                Toast.makeText(StatusCustomerListActivity.this, R.string.crm_network_state_wrong_message, Toast.LENGTH_SHORT).show();
                // Cleared on failure too; otherwise later event-driven loads would also skip their
                // loading dialog.
                loading = false;
            }

            @Override
            public void onResult(Object... params) {
                List<CustomerModel> customerModels = (List<CustomerModel>)params[0];
                if (!customerModels.isEmpty()) {
                    CustomerRepository.getInstance().resetFlags();
                    customerList.addAll(customerModels);
                    swipeRefreshView.setState(1);
                }

                if(customerModels.isEmpty() && !customerList.isEmpty()){
                    swipeRefreshView.setState(2);
                }

                // The whole accumulated list is handed to the repository each time, not just this
                // page.
                CustomerRepository.getInstance().setCustomers(customerList);
                updateEmptyView();
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    private void updateEmptyView(){
        if(customerList.isEmpty()){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    public static Intent buildIntent(Context context, CustomerStatusModel statusModel){
        Intent intent = new Intent(context, StatusCustomerListActivity.class);
        intent.putExtra(STATUS, statusModel);
        return intent;
    }

    private void initView(){
        setTitle(statusModel.name);
        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        emptyView = findView(R.id.empty_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        initEmptyView();
        //获取客服部门的相关人员
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + Account.getInstance().getUserId(), Context.MODE_PRIVATE);
        String departContactsStr = preferences.getString("csDepContacts","");
        //格式化客服相关人员信息
        if(!TextUtils.isEmpty(departContactsStr)){
            String[] departArray = departContactsStr.split("、");
            List<String> departList = Arrays.asList(departArray);
            contactIds.addAll(Contact.toLongIds(departList));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_customer_list);
        initToolbar();
        // Paired with unregister in onDestroy; the three onEvent methods are the subscribers.
        EventBus.getDefault().register(this);

        statusModel = getIntent().getParcelableExtra(STATUS);

        // Must run before the search condition is built, because it fills contactIds and finds the
        // swipe view that loadCustomers uses.
        initView();
        final CrmCustomerAdapter customerAdapter = new CrmCustomerAdapter(customerList, this, "name");
        customerAdapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes customerList, the same list that loadCustomers stores in
                // CustomerRepository.
                Intent intent = CustomerDetailListActivity.buildIntent(StatusCustomerListActivity.this, position, 0);
                startActivity(intent);
            }
        });
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(customerAdapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);

        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        // Filters by exactly one status, the one from the intent, wrapped as a DictItem with its
        // id and name.
        searchCondition = new SearchCustomerCondition();
        List<DictItem> statuses = new ArrayList<>();
        DictItem status = new DictItem();
        status.setId(statusModel.status);
        status.setName(statusModel.name);
        statuses.add(status);
        searchCondition.setStatuses(statuses);
        searchCondition.setContacts(ContactDoc.getInstance().getContactsFromCollection(contactIds));

        // customerList is still empty here, so this loads the first page at offset 0.
        loadCustomers(customerList.size());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A null customer means reload from offset 0. Otherwise the entry with the same id is replaced
     * in place, and the new model first takes over the old entry's operations and owner info. When
     * no id matches, nothing changes.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (null == event.customerModel) {
            customerList.clear();
            swipeRefreshView.setState(1);
            loadCustomers(customerList.size());
        } else {
            int nCount = customerList.size();
            for (int i = 0; i < nCount; i++) {
                if (event.customerModel.getId() == customerList.get(i).getId()) {
                    event.customerModel.setOperations(customerList.get(i).getOperations());
                    event.customerModel.setOwnerInfo(customerList.get(i).getOwnerInfo());
                    customerList.set(i, event.customerModel);
                    swipeRefreshView.setState(1);
                    break;
                }
            }
        }
    }

    @Override
    public void onLoad() {
        loading = true;
        // The next page starts right after the items already held.
        loadCustomers(customerList.size());
    }

    @Override
    public void onRefresh() {
        loading = true;
        customerList.clear();
        swipeRefreshView.setState(1);
        // Offset is 0 after the clear; the list stays empty until the first page arrives.
        loadCustomers(customerList.size());
    }

    /**
     * Loads the next page without setting loading, so the loading dialog is shown.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        loadCustomers(customerList.size());
    }

    public void onEvent(OnOwnerChangedEvent event) {
        // An owner change triggers a full reload from the first page.
        onRefresh();
    }
}
