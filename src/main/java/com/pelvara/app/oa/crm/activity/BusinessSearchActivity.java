/*
 * Searches registered business records by company name and lists them page by page, opening
 * BusinessDetailActivity for a tapped result. Each edit of either search field, and each
 * pull-to-refresh, goes through refreshData, which clears the shared businessList and resets page
 * to zero before loadSearchResults asks for the first page. Scrolling to the end calls
 * loadSearchResults again for the next page. Responses that arrive after the keyword has changed
 * are dropped. The action code received at launch is passed unchanged to the detail screen, and a
 * ReplaceCustomerEvent posted from there closes this screen as well.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.BusinessSearchAdapter;
import com.pelvara.app.oa.crm.controller.BusinessApiController;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 工商注册信息查询
 */
public class BusinessSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener {

    /**
     * FROM_CUSTOMER selects the title-bar search field; ITEM carries the keyword to prefill.
     */
    public static final String FROM_CUSTOMER = "from_customer";
    public static final String ITEM = "item";

    @BindView(R.id.tv_list_num)
    TextView tvListNum;
    @BindView(R.id.et_search_business)
    ClearEditText etSearch;
    @BindView(R.id.rv_business_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    //emptyView
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.cover_layout)
    FrameLayout layoutCover;
    @BindView(R.id.ll_business_search_hint)
    LinearLayout layoutHint;

    @BindView(R.id.et_search)
    ClearEditText etTitleSearch;

    private String keyword;
    /**
     * 搜索结果
     */
    private List<BusinessModel> businessList = new ArrayList<>();

    /**
     * 是否从客户跳转过来
     */
    private boolean fromCustomer;

    /**
     * Read with BusinessDetailActivity's key and default, and only forwarded in onItemClick.
     */
    private int action;

    /**
     * 当前页
     */
    private int page;

    private void loadSearchResults() {
        // An empty keyword skips the request: the list is cleared, the hint panel shown and the
        // count hidden.
        if (TextUtils.isEmpty(keyword)) {
            businessList.clear();
            mRefreshView.setState(1);
            layoutHint.setVisibility(View.VISIBLE);
            tvListNum.setVisibility(View.GONE);
            return;
        }
        layoutHint.setVisibility(View.GONE);
        // Captured so the callback can tell whether the keyword changed while the request was
        // pending.
        final String currentKeyword = keyword;
        BusinessApiController.searchCompanyByName(this, page, currentKeyword, new CrmApiCallback() {
            @Override
            public void onResult(Object... args) {
                mRefreshView.setRefreshing(false);
                // A stale response only stops the spinner; e.g. typing "ab" after "a" drops the
                // "a" response without touching page or the list.
                if (!TextUtils.equals(currentKeyword, keyword))
                    return;
                // page advances only on an accepted response, so the next onLoad asks for the
                // following page, while an error leaves it unchanged and the same page is
                // requested again.
                page++;
                // args[0] holds the total match count and args[1] the list for this page.
                List<BusinessModel> tempList = (List<BusinessModel>) args[1];
                int num = (Integer) args[0];
                if (num == 0) {
                    tvListNum.setVisibility(View.GONE);
                } else {
                    tvListNum.setVisibility(View.VISIBLE);
                    // The total is shown with its number colored through an HTML font tag; a count
                    // of zero hides the line instead.
                    tvListNum.setText(Html.fromHtml("共查询到<font color=\"#FF8181\">" + num + "</font>条工商注册信息"));
                }
                // A non-empty page is appended; an empty page after earlier results sets state 2,
                // while an empty first page leaves the state alone and the empty view appears.
                if (!tempList.isEmpty()) {
                    businessList.addAll(tempList);
                    mRefreshView.setState(1);
                } else if (tempList.isEmpty() && !businessList.isEmpty()) {
                    mRefreshView.setState(2);
                }
                mEmptyView.setVisibility(businessList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String errorMsg) {
                mRefreshView.setRefreshing(false);
                Toast.makeText(BusinessSearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, BusinessSearchActivity.class);
        return intent;
    }

    public static Intent buildIntent(Context context, boolean fromCustomer, String key, int action) {
        Intent intent = buildIntent(context);
        intent.putExtra(FROM_CUSTOMER, fromCustomer);
        intent.putExtra(ITEM, key);
        // Stored under BusinessDetailActivity's ACTION key, so both screens read the action from
        // the same extra.
        intent.putExtra(BusinessDetailActivity.ACTION, action);
        return intent;
    }

    private void initView() {
        // Launched from a customer, the title-bar field is used; a prefilled keyword fills it and
        // removes the cover layer at once.
        if (fromCustomer) {
            etTitleSearch.setVisibility(View.VISIBLE);
            etSearch.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(keyword)) {
                etTitleSearch.setText(keyword);
                etTitleSearch.setHint("请输入企业名称查询");
                layoutCover.setVisibility(View.GONE);
            }
        } else {
            setTitle("工商查询");
            etTitleSearch.setVisibility(View.GONE);
            etSearch.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        BusinessSearchAdapter adapter = new BusinessSearchAdapter(this, businessList);
        adapter.setOnItemClickListener(this);
        // The RecyclerView holds the header/footer wrapper, while item clicks come from the inner
        // adapter to onItemClick.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
        setEmptyView();

        // One watcher serves both fields, so whichever is visible starts a fresh search on every
        // edit. It is attached after the prefilled setText, so that text triggers no search, and
        // onCreate runs the first refreshData itself.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                layoutCover.setVisibility(View.GONE);
                keyword = String.valueOf(editable);
                refreshData();
            }
        };

        etSearch.addTextChangedListener(textWatcher);
        etTitleSearch.addTextChangedListener(textWatcher);
    }

    private void refreshData() {
        // Clearing the list and resetting page before loading makes the next response the first
        // page of a new result set.
        businessList.clear();
        page = 0;
        mRefreshView.setState(1);
        loadSearchResults();
    }

    private void setEmptyView() {
        ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_search);

        TextView emptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("没有搜索到相关结果");

        TextView emptyHint = mEmptyView.findViewById(R.id.tv_empty_hint);
        emptyHint.setHint("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_search);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar();
        // A deep link supplies the keyword under "key" and always uses the customer-style layout;
        // the statistics event is sent only for a plain launch that is not from a customer.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            keyword = getIntent().getStringExtra("key");
            fromCustomer = true;
        } else {
            keyword = getIntent().getStringExtra(ITEM);
            fromCustomer = getIntent().getBooleanExtra(FROM_CUSTOMER, false);
            if (!fromCustomer) {
                PelvaraAgent.onEvent("M00102");
            }
        }
        // Defaults to CAN_DO_NOTHING, which makes the detail screen hide its action button.
        action = getIntent().getIntExtra(BusinessDetailActivity.ACTION, BusinessDetailActivity.CAN_DO_NOTHING);
        initView();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered by EventBus when the detail screen posts a replacement, so this screen closes
     * along with it.
     */
    public void onEvent(ReplaceCustomerEvent event) {
        finish();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private float touchDownY, touchMoveY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This local action is the motion action and shadows the field of the same name.
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = ev.getRawY();
                break;
        }
        // 滑动时收起软键盘
        if (Math.abs(touchDownY - touchMoveY) > 8.0f) {
            Utils.hideSoftInput(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions outside businessList are ignored before the detail intent is built.
        if (CollectionUtils.isValidIndex(businessList, position)) {
            startActivity(BusinessDetailActivity.buildIntent(this, businessList.get(position).companyName, action));
        }
    }

    @Override
    public void onLoad() {
        // Uses the current page and appends to the existing list instead of clearing it.
        loadSearchResults();
    }
}
