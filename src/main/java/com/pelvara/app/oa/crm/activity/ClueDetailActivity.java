/*
 * Shows one sales lead's company details, lets the user contact the company or start converting it
 * into a customer, and lists up to five similar leads that open further copies of this screen.
 * onCreate binds views, registers with EventBus, records the instance in a static stack, then
 * loadAll fires three independent requests whose callbacks fill clue, similarClues and, through a
 * posted OnContactSalesLeadEvent received in onEvent, contactCount. The contact and convert
 * buttons act only once both clue and contactCount are known; they fetch the lead's contacts and
 * open a popup. The static stack is shared by every instance so the close button can finish a
 * chain of detail pages opened from one another.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SimilarCompanyAdapter;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.TourcApiController;
import com.pelvara.app.oa.crm.dialog.HasNoContactCountDialog;
import com.pelvara.app.oa.crm.event.OnContactSalesLeadEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.SalesLeadContactModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPreModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.view.ClueAddressPopupWindow;
import com.pelvara.app.oa.crm.view.SalesLeadContactPopupWindow;
import com.pelvara.app.oa.crm.view.ConvertToCustomerPopupWindow;
import com.pelvara.app.oa.core.views.ExpandableTextView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户中心->线索 线索详情页
 */
public class ClueDetailActivity extends RootActivity implements RecyclerViewOnItemClickListener {

    // activity栈，记录跳转历史路径
    private static List<SparseArrayCompat<Activity>> activityStack;

    // 页面去向常量
    public static final int ROUTE_CLUE_LIST = 0;
    /**
     * Routes are used as keys in each stack entry, so the close loop can tell a page opened from
     * the list (0) from one opened from another detail page (1).
     */
    public static final int ROUTE_CLUE_DETAIL = 1;

    // 线索地点列表
    private List<PoiData> addresses = new ArrayList<>();

    // 联系人数量
    private  int contactCount = -1;

    // 线索id
    private String clueId;

    // 线索详情
    private ClueModel clue;

    // 相似线索列表
    private List<ClueModel> similarClues = new ArrayList<>();
    /**
     * Built in initData over similarClues, so later updates mutate that same list and notify the
     * adapter rather than replacing the list.
     */
    private SimilarCompanyAdapter similarAdapter;

    // 页面路由（从哪进来）
    private int route;

    // 线索详情页面
    @BindView(R.id.iv_back)
    ImageView mIvBack;          // 回退按钮
    @BindView(R.id.iv_close)
    ImageView mIvClose;         // 关闭按钮

    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;    // 公司名
    @BindView(R.id.tv_location)
    TextView mTvLocation;       // 地址
    @BindView(R.id.tv_navigation)
    TextView mTvNavigation;     // 导航

    @BindView(R.id.tv_legal_person)
    TextView mTvLegalPerson;    // 法人
    @BindView(R.id.tv_register_money)
    TextView mTvRegisterMoney;  // 注册资产
    @BindView(R.id.tv_found_time)
    TextView mTvFoundTime;      // 注册时间

    @BindView(R.id.tv_main_scope)
    ExpandableTextView mTvMainScope;   // 主营业务

    @BindView(R.id.btn_contact_company)
    TextView mBtnContactCompany;  // 立即联系
    @BindView(R.id.btn_convert_customer)
    TextView mBtnConvertCustomer; // 转为客户

    @BindView(R.id.rv_similar_company)
    RecyclerView mSimilarRecyclerView;  // 相似公司列表

    // 联系弹窗出现后，隐藏背景
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * OnSingleClickListener is the shared handler for all five clickable views wired in initView;
     * each branch is chosen by the clicked view's id.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {        // 回退按钮
                onBackPressed();
            } else if (v.getId() == R.id.tv_navigation) {   // 导航
                //查看位置
                if (addresses.size() == 1 && CollectionUtils.size(clue.address) == 1) {
                    // Opens the map directly only when exactly one valid POI exists and the raw
                    // address list also has exactly one entry; e.g. two raw addresses of which one
                    // is valid still go to the popup, which then lists that single valid POI.
                    startActivity(ClueLocationActivity.buildIntent(ClueDetailActivity.this,
                            clue.companyName, addresses.get(0)));
                } else {
                    showAddressPopup(addresses);
                }
            } else if (v.getId() == R.id.btn_contact_company) { // 立即联系
                // contactCount stays -1 until the first contact event arrives (posted by loadAll),
                // and clue stays null until the detail request returns. Taps before then are
                // ignored, and a tap without a count requests it again.
                if (contactCount == -1 || clue == null) {
                    if (contactCount == -1) {
                        postContactEvent(false);
                    }
                    return;
                }
                // Blocks contact only when no contacts are left and this lead has never been
                // contacted; with contactCount 0 but called 1 the action still proceeds.
                if (contactCount == 0 && clue.called == 0) {
                    new HasNoContactCountDialog(ClueDetailActivity.this).show();
                } else {
                    handleContactAction(1);
                }
            } else if (v.getId() == R.id.btn_convert_customer) {    // 转为客户
                if (contactCount == -1 || clue == null) {
                    if (contactCount == -1) {
                        postContactEvent(false);
                    }
                    return;
                }
                if (contactCount == 0 && clue.called == 0) {
                    new HasNoContactCountDialog(ClueDetailActivity.this).show();
                } else {
                    handleContactAction(2);
                }
            } else if (v.getId() == R.id.iv_close) {    // 关闭按钮

                // 从后往前，销毁线索详情页，直到遇到线索列表页
                if (activityStack == null) {
                    return;
                }
                // Walks from the newest entry down, removing each one and finishing its activity;
                // with stack [{0:A},{1:B},{1:C}] a close from C finishes C, B, then A, and stops
                // at A because its key is ROUTE_CLUE_LIST, leaving the list screen on top.
                for (int index = activityStack.size() - 1; index >= 0; index--) {
                    SparseArrayCompat<Activity> activity = activityStack.get(index);
                    activityStack.remove(index);
                    if (activity.indexOfKey(ROUTE_CLUE_DETAIL) >= 0) {
                        activity.get(ROUTE_CLUE_DETAIL).finish();
                    } else if (activity.indexOfKey(ROUTE_CLUE_LIST) >= 0) {
                        activity.get(ROUTE_CLUE_LIST).finish();
                        break;
                    }
                }
            }
        }
    };

    // 打开创建客户界面
    // 调用预创建接口，拿到参数后，设置给创建页面，然后进入创建页面
    private void openCustomerCreate(final List<SalesLeadContactModel> contacts,
                                    final String phone,
                                    final boolean getAddress,
                                    final boolean getDesc) {

        // Needs clue to be non-null in onResult for the company name and address; callers reach
        // here only through the convert popup, which is opened after the click handler has checked
        // clue.
        showLoading();

        CustomerApiController.getCustomerCreatePre(this, new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();

                CustomerPreModel customerPre = (CustomerPreModel) results[0];

                CustomerModel customer = new CustomerModel();
                // An id of -1 marks the customer as not yet created, and the two true flags passed
                // to CrmCustomerActivity.getIntent go with this pre-filled model.
                customer.setId(-1L);
                customer.setName(clue.companyName); // 公司名
                customer.setPhone(phone);
                if (getAddress) {
                    customer.setAddress(formatAddresses(clue.address));
                }
                if (getDesc) {
                    StringBuilder sb = new StringBuilder();

                    if (ArrayUtils.isNotEmpty(contacts)) {
                        for (SalesLeadContactModel c : contacts) {
                            // The chosen phone becomes the customer's phone, so it is left out of
                            // the description; with contacts A:111 and B:222 and phone 111 the
                            // description is "B:222\n".
                            if (!TextUtils.equals(phone, c.contactValue)) {
                                sb.append(c.contactName);
                                sb.append(":");
                                sb.append(c.contactValue);
                                sb.append("\n");
                            }
                        }
                    }

                    customer.setDescription(sb.toString()); // 描述信息
                }

                Intent intent = CrmCustomerActivity.getIntent(ClueDetailActivity.this,
                        customer, customerPre, true, true);
                startActivity(intent);
            }
        });

    }

    // 用详情页请求的数据，去绑定详情页的数据
    private void bindClue(ClueModel clue) {
        // clue can be null if the response carried none; the views then keep their previous
        // content.
        if (clue == null) {
            return;
        }
        // 获得所有的poi，并过滤掉无效的poi
        addresses = filterValidPois(clue.address);

        mTvCompanyName.setText(nonNullText(clue.companyName));
        // Reads this.clue rather than the parameter; loadClueDetail assigns the field just before
        // calling, so both are the same object there.
        mTvLocation.setText(formatAddresses(this.clue.address));

        // 根据地址的有效与否，来决定是否显示导航按钮
        mTvNavigation.setVisibility(ArrayUtils.isNotEmpty(addresses) ? View.VISIBLE : View.GONE);

        mTvLegalPerson.setText(nonNullText(clue.legalPerson)); // 法人
        mTvRegisterMoney.setText(nonNullText(clue.regCapital));    // 注册资产
        mTvFoundTime.setText(nonNullText(clue.foundTime));         // 注册时间
        mTvMainScope.setText(nonNullText(clue.mainScope));         // 主营业务
        // The same three-step restyle is repeated in handleContactAction once a contact action
        // succeeds, so both places must change together.
        if (clue.called == 0) { // called为0，表示未联系
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.color_white));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_solid_selector);
            mBtnContactCompany.setText("立刻联系");
        } else {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
            mBtnContactCompany.setText("继续联系");
        }
    }

    // 格式化地址
    private String formatAddresses(List<PoiData> addresses) {
        return joinAddresses(addresses, " | ");
    }

    /**
     * Appends every address followed by the delimiter, then cuts the last three characters, which
     * equals the length of the " | " delimiter that formatAddresses passes; e.g. "A | B | "
     * becomes "A | B". An empty or null list gives "".
     */
    private String joinAddresses(List<PoiData> addresses, String delimiter) {
        StringBuilder sb = new StringBuilder();
        if (ArrayUtils.isNotEmpty(addresses)) {
            for (PoiData a : addresses) {
                sb.append(nonNullText(a.addressDetail));
                sb.append(delimiter);
            }
            sb.delete(sb.length() - 3, sb.length());
        }
        return sb.toString();
    }

    // 加载线索详情
    private void loadClueDetail() {
        showLoading();

        TourcApiController.getClueDetail(ClueDetailActivity.this, clueId, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();
                // Stored before binding because the click handler and handleContactAction read the
                // field, not the bound views.
                clue = (ClueModel) results[0];
                bindClue(clue);    // 绑定数据到view
            }
        });
    }

    // 获取剩余联系次数，并发送联系事件
    private void postContactEvent(final boolean isContact) {

        showLoading();

        // The count is not stored here; it reaches contactCount only when this instance's onEvent
        // receives the posted event, as do all other registered instances.
        TourcApiController.getClueLeftTime(ClueDetailActivity.this, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();

                int contactCount = (Integer) results[0];
                // flag 1 is a plain count refresh, 2 a contact made on a page opened from the
                // list, 3 a contact made on a page opened from another detail page; onEvent only
                // reacts specially to 3.
                int flag;       // 用于标识事件性质
                if (isContact) {
                    if (route == ROUTE_CLUE_LIST) {
                        flag = 2;
                    } else {
                        flag = 3;
                    }
                } else {
                    flag = 1;
                }
                EventBus.getDefault().post(new OnContactSalesLeadEvent(contactCount, clueId, flag));

            }
        });
    }

    /**
     * action 1 opens the contact-number popup and action 2 the convert-to-customer popup; both go
     * through the same contact fetch.
     */
    private void handleContactAction(final int action) {
        showLoading();
        // 线索联系人列表
        TourcApiController.getClueContacts(this, clueId, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();
                List<SalesLeadContactModel> contacts = (List<SalesLeadContactModel>) results[0];
                if (action == 1) {  // 弹出框，选择联系号码
                    showContactPopup(contacts);
                } else if (action == 2) { // 弹窗，选择创建客户所需参数
                    PelvaraAgent.trackEvent("M10604");
                    showConvertPopup(contacts);
                }
                // The button is restyled and clue.called is marked here, since the clue has now
                // been contacted.
                if (clue.called == 0) {
                    clue.called = 1;
                    mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
                    mBtnContactCompany.setText("继续联系");
                }

                // Posting with isContact true refreshes the remaining count after a contact and
                // lets a parent detail page update its similar-list entry when flag is 3.
                postContactEvent(true);
            }
        });
    }

    // 客户api请求加载方法
    private void loadAll() {
        // The three requests run independently and may finish in any order, so each callback must
        // tolerate the others not having returned yet; each one shows and dismisses the loading
        // indicator.
        loadClueDetail();
        loadSimilarCompanies();
        postContactEvent(false);
    }

    // 加载相似的5家公司
    private void loadSimilarCompanies() {
        showLoading();
        // The limit of 5 is passed to the server; an empty or null result leaves the current list
        // and adapter untouched rather than clearing them.
        TourcApiController.getSimilarClues(this, clueId, 5, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... results) {
                dismissLoading();
                List<ClueModel> clues = (List<ClueModel>) results[0];
                if (ArrayUtils.isNotEmpty(clues)) {
                    similarClues.clear();
                    similarClues.addAll(clues);
                    similarAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * A static overload distinct from Activity.getIntent(); the extra keys must match those read
     * in onCreate.
     */
    public static Intent getIntent(Context context, String clueId, int route) {
        Intent intent = new Intent(context, ClueDetailActivity.class);
        intent.putExtra("clue_id", clueId);
        intent.putExtra("activity_route", route);
        return intent;
    }

    private String nonNullText(String text) {
        // Treats both empty text and the literal string "null" from the server as blank.
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, "null")) {
            return "";
        }
        return text;
    }

    // 展示线索地址浮窗
    private void showAddressPopup(List<PoiData> addresses) {
        PopupWindow popup = new ClueAddressPopupWindow(this, addresses, clue.companyName);
        popup.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    // 获得数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clue_detail);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        clueId = getIntent().getStringExtra("clue_id");
        // A missing route defaults to ROUTE_CLUE_LIST, which hides the close button and makes this
        // entry the stop point of the close loop.
        route = getIntent().getIntExtra("activity_route", ROUTE_CLUE_LIST);

        // initView runs first so the RecyclerView has its layout manager before initData attaches
        // the adapter.
        initView();
        initData();
        loadAll();
    }

    // 将新启动的activity加入栈
    private void initData() {
        if (activityStack == null) {
            activityStack = new ArrayList<>();
        }
        // 两个值，一个是整形路由，一个是当前activity
        SparseArrayCompat<Activity> activity = new SparseArrayCompat<>();
        // Each stack entry holds one activity keyed by its route, which the close loop reads with
        // indexOfKey.
        activity.put(route, this);
        activityStack.add(activity);

        // The close button appears only on pages opened from another detail page, since only those
        // have earlier detail pages to unwind.
        mIvClose.setVisibility(route == ROUTE_CLUE_DETAIL ? View.VISIBLE : View.GONE);

        similarAdapter = new SimilarCompanyAdapter(ClueDetailActivity.this, similarClues);
        similarAdapter.setOnItemClickListener(this);
        mSimilarRecyclerView.setAdapter(similarAdapter);
    }

    private void initView() {
        // RecyclerView的一个LayoutManager
        mSimilarRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mIvBack.setOnClickListener(clickListener);
        mTvNavigation.setOnClickListener(clickListener);
        mBtnContactCompany.setOnClickListener(clickListener);
        mBtnConvertCustomer.setOnClickListener(clickListener);
        mIvClose.setOnClickListener(clickListener);
    }

    // 展示联系弹窗
    private void showContactPopup(List<SalesLeadContactModel> contacts) {
        PopupWindow popup = new SalesLeadContactPopupWindow(this, contacts);
        popup.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    // 点击转为客户弹出浮窗
    private void showConvertPopup(final List<SalesLeadContactModel> contacts) {
        ConvertToCustomerPopupWindow popup = new ConvertToCustomerPopupWindow(this, contacts);
        popup.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 下一步的回调函数
        popup.setNextStepCallback(new ConvertToCustomerPopupWindow.NextStepCallback() {
            @Override
            public void convertToCustomer(String mobile, boolean syncAddress, boolean syncDesc) {
                openCustomerCreate(contacts, mobile, syncAddress, syncDesc);
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    // 验证poi定位信息是否有效
    private PoiData validPoi(PoiData poi) {
        // A POI is rejected if it is null, has no address text, or has a latitude or longitude of
        // exactly 0.0; e.g. latitude 31.2 with longitude 0.0 is dropped.
        if (poi == null
                || TextUtils.isEmpty(poi.addressDetail)
                || poi.latitude == 0.0D
                || poi.longitude == 0.0D) {
            return null;
        }

        PoiData p = new PoiData();
        p.addressDetail = poi.addressDetail;
        p.latitude = poi.latitude;
        p.longitude = poi.longitude;
        return poi;
    }

    // 过滤无效的定位信息
    private List<PoiData> filterValidPois(List<PoiData> poiList) {
        List<PoiData> validPois = new ArrayList<>();
        // A null or empty input yields a new empty list, never null, so callers can test it with
        // ArrayUtils without a null check.
        if (ArrayUtils.isNotEmpty(poiList)) {
            for (PoiData poi : poiList) {
                PoiData p = validPoi(poi);
                if (p != null) {
                    validPois.add(p);
                }
            }
        }
        return validPois;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the newest stack entry, which for a page reached through this screen is its own
        // entry.
        if (!activityStack.isEmpty()) { // 将activity的引用移除
            activityStack.remove(activityStack.size() - 1);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (activityStack != null) {
            // Scans backwards so removing an entry does not shift the indices still to be visited;
            // every entry holding this instance is removed, which covers pages closed without
            // onBackPressed.
            for (int index = activityStack.size() - 1; index >= 0; index--) {
                if (activityStack.get(index).indexOfValue(this) >= 0) {
                    activityStack.remove(index);
                }
            }
        }
        super.onDestroy();
    }

    public void onEvent(OnContactSalesLeadEvent event) {
        // This is the only place contactCount leaves -1, which unlocks the contact and convert
        // buttons.
        contactCount = event.contactCount;
        // For flag 3 the lead just contacted on a child detail page is found among this page's
        // similar leads and marked as called; only the first match is updated.
        if (event.flag == 3) {
            int size = similarClues.size();
            for (int i = 0; i < size; i++) {
                ClueModel tmp = similarClues.get(i);
                if (TextUtils.equals(event.mClueId, tmp.clueId)) {
                    tmp.called = 1;
                    similarAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the tapped similar lead as a new detail page with ROUTE_CLUE_DETAIL, so it shows
        // the close button and joins the stack above this one.
        startActivity(getIntent(this, similarClues.get(position).clueId, ClueDetailActivity.ROUTE_CLUE_DETAIL));
    }
}
