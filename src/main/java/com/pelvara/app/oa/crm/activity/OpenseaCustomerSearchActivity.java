/*
 * Searches the customers of one open sea by keyword and lets the user claim one of them. Each edit
 * to the search box clears the shared `customers` list and fetches its first page. Swipe-to-load
 * appends further pages, using the list size as the offset. A response for an outdated keyword is
 * dropped. Each response replaces the `permissions` list, which together with the `dataLoaded`
 * flag decides whether tapping a row opens the customer. A successful claim posts an
 * `OnGetCustomerFromOpenseaEvent`, which this activity also receives, so the list is reloaded from
 * scratch.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerResourceListAdapter;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户公海搜索界面
 */
public class OpenseaCustomerSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.et_search)
    ClearEditText mEditText;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_hint)
    View mHintView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    /**
     * Current search text. When it is null or empty, no request is sent and the hint view is shown
     * instead.
     */
    private String searchKeyword;
    /**
     * Gates tapping a row. It is set false when a claim starts and true after a list request
     * succeeds or fails.
     */
    private boolean dataLoaded;
    private View emptyView;
    /**
     * The same list instance is handed to the adapter in `initData`, so changes here are what the
     * list shows. Its size is also the paging offset for the next request.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Operation names returned with the last list response. The click handler checks for
     * "CUSTOMER_ACCESS".
     */
    private List<String> permissions = new ArrayList<>();
    private float touchDownY;
    private float touchMoveY;
    /**
     * A single request object reused for every query. Its id is replaced from the intent in
     * `initView`, and its item and offset are overwritten in `getCustomerList` before each call.
     */
    private GetCustomerResourceType request = new GetCustomerResourceType(-1L, 2, 2, 0, 20, "");

    /**
     * Hides the soft keyboard once the finger has moved more than 8 raw pixels vertically since
     * the last ACTION_DOWN. Only ACTION_DOWN resets the start point. The event is always passed on
     * to `super`, so the list still scrolls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getRawY();
                touchMoveY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        // 滑动超过阈值时收起软键盘
        if (Math.abs(touchDownY - touchMoveY) > 8.0F) {
            Utils.hideSoftInput(this);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensea_customer_search);
        ButterKnife.bind(this);
        // Registration lets `onEvent` receive the reload event posted by `claimCustomer`. It is
        // undone in `onDestroy`.
        EventBus.getDefault().register(this);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fired after a successful claim, so the claimed customer's row is refreshed from offset 0.
     */
    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        refreshData();
    }

    private void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ImageView emptyImg = emptyView.findViewById(R.id.empty_image);
        emptyImg.setImageResource(R.drawable.crm_empty_search);
        TextView title = emptyView.findViewById(R.id.tv_empty_title);
        title.setText("没有相关搜索结果");
        TextView hint = emptyView.findViewById(R.id.tv_empty_hint);
        hint.setVisibility(View.GONE);
    }

    public static Intent buildIntent(Context context, long openseaId) {
        Intent intent = new Intent(context, OpenseaCustomerSearchActivity.class);
        intent.putExtra("openseaId", openseaId);
        return intent;
    }

    private void initView() {
        // Defaults to -1 when the launching intent carries no id.
        long openseaId = this.getIntent().getLongExtra("openseaId", -1);
        request.setId(openseaId);
        initToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                OpenseaCustomerSearchActivity.this.searchKeyword = String.valueOf(editable);
                refreshData();
            }
        });
        initEmptyView();
    }

    /**
     * Clearing first makes the next request start at offset 0.
     */
    private void refreshData() {
        customers.clear();
        mSwipeRefreshView.setState(1);
        getCustomerList();
    }

    private void getCustomerList() {
        // With no keyword, the screen is reset to the hint state and the network is not touched.
        if (TextUtils.isEmpty(searchKeyword)) {
            customers.clear();
            mSwipeRefreshView.setState(1);
            mSwipeRefreshView.setRefreshing(false);
            emptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.VISIBLE);
            return;
        }

        mHintView.setVisibility(View.GONE);
        // The keyword is captured so the callback can tell whether the user has typed something
        // else since.
        final String keyword = this.searchKeyword;
        request.setItem(keyword);
        // With 35 customers already shown, the next page is requested from offset 35.
        request.setOffset(customers.size());
        OpenSeaApiController.listOpenSeaCustomers(this, request, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                mSwipeRefreshView.setRefreshing(false);
                dataLoaded = true;
                Toast.makeText(OpenseaCustomerSearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                mSwipeRefreshView.setRefreshing(false);
                // For example, if the user types "ab" then "abc", the late "ab" response is
                // discarded. Refreshing is stopped before this check, so the spinner ends either
                // way.
                if (!TextUtils.equals(keyword, OpenseaCustomerSearchActivity.this.searchKeyword)) return;

                List<String> permissions = (List<String>) results[0];
                List<CustomerModel> customers = (List<CustomerModel>) results[1];
                OpenseaCustomerSearchActivity.this.permissions.clear();
                OpenseaCustomerSearchActivity.this.permissions.addAll(permissions);
                // An empty page sets state 2 and adds nothing. A non-empty page is appended and
                // the state is set back to 1.
                if (customers.isEmpty()) {
                    mSwipeRefreshView.setState(2);
                } else {
                    OpenseaCustomerSearchActivity.this.customers.addAll(customers);
                    mSwipeRefreshView.setState(1);
                }

                // The empty view depends on the whole accumulated list, not just this page.
                emptyView.setVisibility(ArrayUtils.isNotEmpty(OpenseaCustomerSearchActivity.this.customers) ? View.GONE : View.VISIBLE);
                dataLoaded = true;
            }
        });
    }

    private void initData() {
        CustomerResourceListAdapter adapter = new CustomerResourceListAdapter(this, customers, 2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        // The customer adapter is wrapped in the header/footer adapter used by the swipe view.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes `customers` directly. Both the permission and a finished
                // list load are required.
                if (permissions.contains("CUSTOMER_ACCESS") && dataLoaded) {
                    CustomerDetailActivity.navToCustomerDetail(OpenseaCustomerSearchActivity.this, customers.get(position).getId(), 1);
                }
            }
        });

        adapter.setCallback(new CustomerResourceListAdapter.Callback() {
            @Override
            public void onCustomerSelected(CustomerModel customer) {
                claimCustomer(customer);
            }
        });
    }

    /**
     * Marks data as not loaded, so row taps are ignored while the claim is pending.
     */
    private void claimCustomer(final CustomerModel customer) {
        showLoading();
        dataLoaded = false;
        OpenSeaApiController.acquireCustomer(this, customer.getId(), customer.getOpenseaId(), new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                App.showToast(error);
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();
                Toast.makeText(OpenseaCustomerSearchActivity.this, "你已成为[" + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG)
                        .show();
                // Two events are posted: one for other screens tracking the user's customers, and
                // one that makes this activity reload.
                App.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                        EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                    }
                });
            }
        });
    }

    /**
     * Appends the next page; the offset comes from the current list size.
     */
    @Override
    public void onLoad() {
        getCustomerList();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }
}
