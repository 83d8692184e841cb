/*
 * Shows a paged ranking of CRM statistics for one chosen period (month, week, day or quarter).
 * Users can filter it by department or person, sort direction and contract scope. initView reads
 * the launch Intent (or deep-link string extras) and per-user SharedPreferences to set
 * activityType, resultType, rankTime and scopeIds, then builds the category selector and the one
 * period picker that matches resultType. Every filter change goes through refreshData, which
 * empties rankItems and calls loadData; loadData picks a CrmStatisticApiController fetch by
 * activityType and pageIndex, using the list size as offset and 20 as page size. apiCallback
 * appends each page, rescales the adapter with getTopValue and clears loadingMore. The share menu
 * packs the same state into a ShareRankParam.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCcRankAdapter;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.CrmStatisticApiController;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ShareRankParam;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录入排行榜页面包括月、周、日、季度
 */
public class CrmRankActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Sort direction sent with every fetch; getTopValue also uses it to decide whether the largest
     * value sits at the head or the tail of rankItems.
     */
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    @BindView(R.id.tv_rank_type)
    TextView mTvRankType;
    @BindView(R.id.tv_month)
    TextView mTvMonth;
    @BindView(R.id.tv_department)
    TextView mTvDep;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    /**
     * Dimming layer made visible when any dropdown opens and hidden again by each dropdown's
     * dismiss listener.
     */
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    @BindView(R.id.tv_scope_type)
    TextView mTvScopeType;
    /**
     * Anchor for the CategorySelector and display of the selected category; for activity types 1
     * to 3 its text also becomes the share sub type.
     */
    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;
    /**
     * Built in initView for every activity type, though types 4 and 5 pass it an empty item list.
     */
    CategorySelector categorySelector;

    @BindView(R.id.layout_rank_background)
    RelativeLayout layoutRankBg;
    @BindView(R.id.iv_rank_tip)
    View viewRankTip;

    /**
     * Only the controller matching resultType is created in initDateSelector; the others stay
     * null, and the date button shows only the one for the current resultType.
     */
    private TextTwoLinkageController dateController;
    private TextThreeLinkageController weekController, dayController, quarterController;
    private OneLinkagePopupWindow scopePopup;

    /**
     * Bounds are set once in initView because setCompoundDrawables draws a drawable only at the
     * bounds already set on it.
     */
    private Drawable arrowDownIcon;
    private Drawable arrowUpIcon;
    private CrmCcRankAdapter rankAdapter;
    /**
     * Timestamp of the selected period; rankTime is the single source for the year, dateIndex, the
     * period label and the picker selection.
     */
    private long rankTime;
    /**
     * 1 is customer or contact counts (two tabs), 2 is comment counts by record type, 3 is
     * contract and paid amounts (two tabs), 4 is contract amount only and 5 is paid amount only,
     * as the fetch calls in loadData show.
     */
    private int activityType;
    /**
     * Period number inside the year, derived from rankTime by updateDateIndex; it must be
     * recomputed whenever rankTime changes or fetches use a stale period.
     */
    private int dateIndex;
    /**
     * 1 month, 2 week, 3 day, 4 quarter, matching the deep-link mapping in parseDeepLinkParams.
     */
    private int resultType;

    private ContactScopeController contactScopeController;
    private ArrayList<Long> scopeIds = new ArrayList<>(); //用户或者部门ids
    /**
     * Changed only by the category selector when activityType is 2; the other types send or share
     * it unchanged.
     */
    private String recordType = "TOTAL";//录入值
    /**
     * For types 3 to 5 the saved value comes from SharedPreferences; the scope popup writes only
     * this field.
     */
    private int contractScopeType = 1;//1:负责人 2:签约人
    private String sortOrder = DESC;
    /**
     * True while a pull-to-refresh or load-more is in flight; it keeps the blocking loading dialog
     * from showing, and both callback paths reset it.
     */
    private boolean loadingMore = false;
    /**
     * Chooses the "crm_platform_" preferences file and the dashboard styling for type 3.
     */
    private boolean fromDashboard;
    /**
     * Current ranking rows; the same instance is handed to the adapter in onCreate, and its size
     * is the paging offset in loadData, so it is only cleared or appended to.
     */
    List<StatisticRankItem> rankItems = new ArrayList<>();

    public static final String RANK_TIME = "rank_time";

    public static final String RESULT_TYPE = "resultType";
    public static final String RANK_ACTIVITY_TYPE = "activityType";
    public static final String FROM_DASHBOARD = "from_dashboard";
    /**
     * Selected category tab; for types 1 and 3 it picks between the two fetch calls, and a nonzero
     * value on start makes onCreate select that tab.
     */
    private int pageIndex;
    public static final String PAGE_INDEX = "page_index";

    /**
     * Convenience form with fromDashboard false and pageIndex 0.
     */
    public static Intent buildIntent(Context context, long rankTime, int resultType, int activityType) {
        return buildIntent(context, rankTime, resultType, activityType, false);
    }

    /**
     * Each argument becomes an extra that initView reads back with the same keys.
     */
    public static Intent buildIntent(Context context, long rankTime, int resultType, int activityType, boolean fromDashboard, int pageIndex) {
        Intent intent = new Intent(context, CrmRankActivity.class);
        intent.putExtra(RANK_TIME, rankTime);
        intent.putExtra(RESULT_TYPE, resultType);
        intent.putExtra(RANK_ACTIVITY_TYPE, activityType);
        intent.putExtra(FROM_DASHBOARD, fromDashboard);
        intent.putExtra(PAGE_INDEX, pageIndex);
        return intent;
    }

    public static Intent buildIntent(Context context, long rankTime, int resultType, int activityType, boolean fromDashboard) {
        return buildIntent(context, rankTime, resultType, activityType, fromDashboard, 0);
    }

    /**
     * Routes the four filter buttons by view id; OnSingleClickListener is the click wrapper these
     * buttons share.
     */
    private OnSingleClickListener singleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == R.id.condition_date_btn) {
                // Arrow turns up and the cover is shown before the popup opens; the controller's
                // dismiss listener restores both.
                mTvMonth.setCompoundDrawables(null, null, arrowUpIcon, null);
                mCoverLayout.setVisibility(View.VISIBLE);
                // Any resultType outside 1 to 4 shows no picker, though the arrow and cover are
                // already switched.
                if (resultType == 1) {
                    dateController.show(findViewById(R.id.divider));
                } else if (resultType == 2) {
                    weekController.show(findViewById(R.id.divider));
                } else if (resultType == 3) {
                    dayController.show(findViewById(R.id.divider));
                } else if (resultType == 4) {
                    quarterController.show(findViewById(R.id.divider));
                }
            } else if (view.getId() == R.id.condition_department_btn) {
                // Controller and listener are created once on first click; every later click only
                // calls requestScope again, and onScopeLoaded opens the picker with the current
                // scopeIds preselected.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(CrmRankActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> departIds, List<Long> userIds) {
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", scopeIds, new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> userIds, int position) {
                                    // Replaces the whole selection with the picked ids, relabels
                                    // the button and reloads from offset 0.
                                    scopeIds.clear();
                                    scopeIds.addAll(userIds);
                                    mTvDep.setText(buildDepartmentText(ContactDoc.getInstance().getContactsFromCollection(userIds)));
                                    refreshData();
                                    return true;
                                }
                            });
                            ArrayList<ContactSection> sections = new ArrayList<>();
                            ArrayList<ContactSection> newSections = new ArrayList<>();
                            // A department section is added first and only when departIds is not
                            // empty; user sections built by ContactDoc.buildSections follow it.
                            if (!departIds.isEmpty()) {
                                ContactSection departSection = new ContactSection();
                                departSection.hasHeader = true;
                                departSection.title = "部门";
                                departSection.contacts = ContactDoc.getInstance().getContactsFromCollection(departIds);
                                newSections.add(departSection);
                            }
                            ArrayList<ContactSection> userSections = new ArrayList<>();
                            ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(userIds), userSections);
                            sections.addAll(newSections);
                            sections.addAll(userSections);
                            param.sourceSections = sections;
                            param.bGlobalSearch = false;//true 是否含有全域
                            ContactBookActivity.runActivity(CrmRankActivity.this, param);
                        }
                    });
                }
                contactScopeController.requestScope();
            } else if (view.getId() == R.id.condition_rank_type_btn) {
                // Flips between ASC and DESC and reloads from the first page, since the existing
                // rows were ordered the other way.
                if (TextUtils.equals(sortOrder, ASC)) {
                    sortOrder = DESC;
                } else {
                    sortOrder = ASC;
                }
                updateRankTypeText();
                refreshData();
            } else if (view.getId() == R.id.condition_scope_type_btn) {
                // Opens the owner or signer dropdown below the divider; its dismiss listener in
                // initDateSelector restores the arrow and cover.
                mTvScopeType.setCompoundDrawables(null, null, arrowUpIcon, null);
                mCoverLayout.setVisibility(View.VISIBLE);
                scopePopup.showAsDropDown(findViewById(R.id.divider));
            }
        }
    };

    /**
     * Sets up all filter state and widgets; it relies on ButterKnife having bound the views, and
     * must run before the adapter is built because that needs activityType.
     */
    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.condition_date_btn).setOnClickListener(singleClickListener);
        findViewById(R.id.condition_department_btn).setOnClickListener(singleClickListener);
        findViewById(R.id.condition_rank_type_btn).setOnClickListener(singleClickListener);
        View scopeTypeBtn = findViewById(R.id.condition_scope_type_btn);
        scopeTypeBtn.setOnClickListener(singleClickListener);

        // Down arrow is the resting state for every filter label; up arrow marks an open dropdown.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        arrowDownIcon = drawable;
        if (arrowDownIcon != null) {
            arrowDownIcon.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }

        mTvDep.setCompoundDrawables(null, null, arrowDownIcon, null);

        Drawable upDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        arrowUpIcon = upDrawable;
        if (arrowUpIcon != null) {
            arrowUpIcon.setBounds(0, 0, upDrawable.getIntrinsicWidth(), upDrawable.getIntrinsicHeight());
        }

        String myUid = Account.getInstance().getUserId();

        Intent intent = getIntent();
        // Preferences are scoped per signed-in user; on the deep-link path this file is kept and
        // later supplies the saved contract scope type.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("crm_statistic_" + myUid, Context.MODE_PRIVATE);
        // Deep links set type, period, time and scope from string extras and skip the normal
        // extras and the saved contact selection, so fromDashboard stays false.
        boolean isDeepLinkParams = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLinkParams) {
            parseDeepLinkParams();
        } else {
            // Falls back to TimeUtils.getMonthTime for the current year and zero-based
            // Calendar.MONTH when no time was passed.
            rankTime = intent.getLongExtra(RANK_TIME, TimeUtils.getMonthTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH)));
            activityType = intent.getIntExtra(RANK_ACTIVITY_TYPE, 1);
            resultType = intent.getIntExtra(RESULT_TYPE, 1);
            fromDashboard = intent.getBooleanExtra(FROM_DASHBOARD, false);

            if(fromDashboard) {
                sp = getApplicationContext().getSharedPreferences("crm_platform_" + myUid, Context.MODE_PRIVATE);
            }
            String selectedContacts = "";
            //读取机构contactIds
            if (fromDashboard) {
                // Dashboard entries share one saved selection key, while the statistic pages keep
                // a key per activity type; type 3 outside the dashboard has no key and starts with
                // an empty scope.
                selectedContacts = sp.getString("selected_contacts", "");
                pageIndex = intent.getIntExtra(PAGE_INDEX, 0);
                if (activityType == 3) {
                    scopeTypeBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (activityType == 1) {
                    selectedContacts = sp.getString("ccDepContacts", "");
                } else if (activityType == 2) {
                    selectedContacts = sp.getString("commentDepContacts", "");
                } else if (activityType == 4) {
                    selectedContacts = sp.getString("contractDepContacts", "");
                    scopeTypeBtn.setVisibility(View.VISIBLE);
                } else if (activityType == 5) {
                    selectedContacts = sp.getString("contractPlanDepContacts", "");
                    scopeTypeBtn.setVisibility(View.VISIBLE);
                }
            }
            // Saved ids are joined with "、"; for example "101、205" splits to ["101","205"] and
            // becomes scope ids 101 and 205 before the label is built from the matching contacts.
            if (!TextUtils.isEmpty(selectedContacts)) {
                List<String> list = Arrays.asList(selectedContacts.split("、"));
                List<Long> longList = Contact.toLongIds(list);
                scopeIds.addAll(longList);
                ArrayList<Contact> selectedList = ContactDoc.getInstance().getContactsFromCollection(scopeIds);
                mTvDep.setText(buildDepartmentText(selectedList));
            }
        }
        // Must run after rankTime and resultType are final so the first fetch and label use the
        // right period.
        updateDateIndex();
        updateMonthText();

        // Types 1 to 3 get switchable categories; types 4 and 5 have a single metric, so they
        // leave the list empty and use the activity title instead.
        List<CategorySelector.CategoryItem> items = new ArrayList<>();
        if (activityType == 1) {
            items.add(new CategorySelector.CategoryItem(0, "录入客户数"));
            items.add(new CategorySelector.CategoryItem(1, "录入联系人数"));
        } else if (activityType == 2) {
            items.add(new CategorySelector.CategoryItem(0, "总计"));
            items.add(new CategorySelector.CategoryItem(1, "普通"));
            items.add(new CategorySelector.CategoryItem(2, "外勤"));
            items.add(new CategorySelector.CategoryItem(3, "任务"));
            items.add(new CategorySelector.CategoryItem(4, "汇报"));
            items.add(new CategorySelector.CategoryItem(5, "日程"));
            items.add(new CategorySelector.CategoryItem(6, "项目"));
            items.add(new CategorySelector.CategoryItem(7, "审批"));
        } else if (activityType == 3) {
            items.add(new CategorySelector.CategoryItem(0, "合同金额"));
            items.add(new CategorySelector.CategoryItem(1, "回款金额"));
            // Type 3 and type 4 read the same saved key, while type 5 reads a separate one; 1 is
            // the default when nothing was saved.
            contractScopeType = sp.getInt("contract_scope_type", 1);
            updateScopeTypeText();
        } else if (activityType == 4) {
            setTitle("合同金额");
            contractScopeType = sp.getInt("contract_scope_type", 1);
            updateScopeTypeText();
        } else if (activityType == 5) {
            setTitle("回款金额");
            contractScopeType = sp.getInt("contract_plan_scope_type", 1);
            updateScopeTypeText();
        }

        // Orange header and tip icon only for the dashboard's contract and paid amount view.
        if(fromDashboard && activityType == 3){
            layoutRankBg.setBackgroundColor(getResources().getColor(R.color.crm_color_orange));
            viewRankTip.setVisibility(View.VISIBLE);
        }

        // Each category change stores the tab in pageIndex and, for comments, maps it to a server
        // record type, e.g. index 3 gives "TASK"; other types keep recordType and refresh with the
        // new pageIndex.
        categorySelector = new CategorySelector(this, mTitle, items, new CategorySelector.OnTypeChangedListener() {
            @Override
            public void onTypeChanged(int index, String text) {
                pageIndex = index;
                mTitle.setText(text);

                if (activityType == 2) {
                    if (index == 0) {
                        recordType = "TOTAL";
                    } else if (index == 1) {
                        recordType = "NORMAL";
                    } else if (index == 2) {
                        recordType = "OUTDOOR";
                    } else if (index == 3) {
                        recordType = "TASK";
                    } else if (index == 4) {
                        recordType = "REPORT";
                    } else if (index == 5) {
                        recordType = "SCHEDULE";
                    } else if (index == 6) {
                        recordType = "PROJECT";
                    }else if (index == 7) {
                        recordType = "APPROVAL";
                    }
                }
                refreshData();
            }
        });
        // The category title is shown only for the types that built category items above.
        if (activityType == 1
                || activityType == 2
                || activityType == 3
                ) {
            mTitle.setText(categorySelector.getSelectedText());
            mTitle.setVisibility(View.VISIBLE);
        }

        // Last because the pickers read activityType, resultType, rankTime and contractScopeType,
        // all set above.
        initDateSelector();
    }

    /**
     * Binding must come before initView, which touches the bound views; the adapter comes after,
     * because it needs the activityType that initView resolves.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_cc_rank);

        ButterKnife.bind(this);
        initToolbar();
        initView();

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        rankAdapter = new CrmCcRankAdapter(this, rankItems, activityType);
        HeaderAndFooterRecyclerViewAdapter wrapAdapter = new HeaderAndFooterRecyclerViewAdapter(rankAdapter);
        mRecyclerView.setAdapter(wrapAdapter);

        // With pageIndex above 0 the first load goes through categorySelector.select instead of
        // loadData, so the preselected tab's fetch is used.
        if(pageIndex > 0) {
            categorySelector.select(pageIndex);
        } else {
            loadData();
        }

    }


    /**
     * Copies the live filter state for the share screen; scope is the same list object as
     * scopeIds, not a copy.
     */
    private ShareRankParam buildShareParam() {
        ShareRankParam param = new ShareRankParam();
        param.rankType = activityType;
        param.rankSubType = getRankSubType(activityType);
        param.year = TimeUtils.getYear(rankTime);
        param.resultType = resultType;
        param.timeText = getTimeText();
        param.dateIndex = dateIndex;
        param.scope = scopeIds;
        param.recordType = recordType;
        param.contractScopeType = contractScopeType;
        return param;
    }

    /**
     * 按统计周期（月、周、日、季度）计算当前时间的二级数据索引
     */
    private void updateDateIndex() {
        // getMonth's result is shifted by one, as in getTimeText, so the month index sent equals
        // the month number shown; other resultType values leave dateIndex unchanged.
        if (resultType == 1) {
            dateIndex = TimeUtils.getMonth(rankTime) + 1;
        } else if (resultType == 2) {
            dateIndex = TimeUtils.getWeekOfYear(rankTime);
        } else if (resultType == 3) {
            dateIndex = TimeUtils.getDayOfYear(rankTime);
        } else if (resultType == 4) {
            dateIndex = TimeUtils.getQuarter(rankTime);
        }
    }

    private void parseDeepLinkParams() {
        // A missing type extra defaults to "customer", and an unmatched type leaves activityType
        // unchanged.
        String type = getIntent().getStringExtra("type") == null ? "customer" : getIntent().getStringExtra("type");
        if (TextUtils.equals(type, "customer")) {
            activityType = 1;
        } else if (TextUtils.equals(type, "contact")) {
            activityType = 1;
            // "contact" is the second tab of the customer ranking, so pageIndex 1 makes onCreate
            // select it.
            pageIndex = 1;
        } else if (TextUtils.equals(type, "comment")) {
            activityType = 2;
        } else if (TextUtils.equals(type, "contractAccount")) {
            activityType = 4;
        } else if (TextUtils.equals(type, "contractPlan")) {
            activityType = 5;
        }
        // Missing or unknown values fall back to month (1).
        String result_type = getIntent().getStringExtra("resultType") == null ? "month" : getIntent().getStringExtra("resultType");
        if (TextUtils.equals(result_type, "week")) {
            resultType = 2;
        } else if (TextUtils.equals(result_type, "day")) {
            resultType = 3;
        } else if (TextUtils.equals(result_type, "quarter")) {
            resultType = 4;
        } else {
            resultType = 1;
        }
        String timestamp = getIntent().getStringExtra("time");
        // The time extra is a numeric string of the timestamp; when absent or empty rankTime keeps
        // its current value.
        if (!TextUtils.isEmpty(timestamp)) rankTime = Long.parseLong(timestamp);
        String deepLinkScopes = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(deepLinkScopes)) {
            // Deep-link scopes are comma separated, unlike the "、" used for saved selections;
            // "12,34" gives ids 12 and 34.
            List<String> list = Arrays.asList(deepLinkScopes.split(","));
            List<Long> longList = Contact.toLongIds(list);
            scopeIds.addAll(longList);
            ArrayList<Contact> selectedList = ContactDoc.getInstance().getContactsFromCollection(scopeIds);
            mTvDep.setText(buildDepartmentText(selectedList));
        }
    }

    /**
     * Returns the largest value in rankItems for the adapter's bar scale: with DESC it is the
     * first row, with ASC the last, e.g. ASC counts [10,30,50] give 50; an empty list gives 0.0.
     */
    private double getTopValue() {
        double topValue = 0.0D;
        if (ArrayUtils.isNotEmpty(rankItems)) {
            if (activityType != 3 && activityType != 4 && activityType != 5) {
                if (TextUtils.equals(sortOrder, DESC)) {
                    topValue = rankItems.get(0).count;
                } else {
                    topValue = rankItems.get(rankItems.size() - 1).count;
                }
            } else {
                if (TextUtils.equals(sortOrder, DESC)) {
                    topValue = StringUtils.toDouble(rankItems.get(0).amount);
                } else {
                    topValue = StringUtils.toDouble(rankItems.get(rankItems.size() - 1).amount);
                }
            }
        }
        return topValue;
    }

    /**
     * Requests the next page of 20 rows at offset rankItems.size(), e.g. after two full pages the
     * offset is 40; refreshData empties the list first so the offset returns to 0.
     */
    private void loadData() {
        // Pull and load-more gestures show their own indicator, so the dialog appears only for
        // filter-driven loads.
        if (!loadingMore) showLoading();
        if (activityType == 1) {
            // For types 1 and 3 only pageIndex 0 or 1 issues a request.
            if (pageIndex == 0) {
                CrmStatisticApiController.fetchCustomerRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                        sortOrder, rankItems.size(), 20, apiCallback);
            } else if (pageIndex == 1) {
                CrmStatisticApiController.fetchContactRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                        sortOrder, rankItems.size(), 20, apiCallback);
            }
        } else if (activityType == 2) {
            CrmStatisticApiController.fetchCommentRatingByType(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                    sortOrder, rankItems.size(), 20, recordType, apiCallback);
        } else if (activityType == 3) {
            if (pageIndex == 0) {
                CrmStatisticApiController.fetchContractAmountRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                        sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
            } else if (pageIndex == 1) {
                CrmStatisticApiController.fetchContractPaidRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                        sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
            }
        } else if (activityType == 4) {
            CrmStatisticApiController.fetchContractAmountRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                    sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
        } else if (activityType == 5) {
            CrmStatisticApiController.fetchContractPaidRating(this, TimeUtils.getYear(rankTime), resultType, dateIndex, scopeIds,
                    sortOrder, rankItems.size(), 20, contractScopeType, apiCallback);
        }
    }

    /**
     * Label for the share screen: the selected category text for types 1 to 3, the activity title
     * set in initView for 4 and 5, or "" otherwise.
     */
    private String getRankSubType(int activityType) {
        String params = "";
        if (activityType == 1 || activityType == 3
                || activityType == 2) {
            params = String.valueOf(mTitle.getText());
        } else if (activityType == 4
                || activityType == 5) {
            params = String.valueOf(getTitle());
        }
        return params;
    }

    /**
     * Builds the period label, e.g. week 12 of year Y gives "Y年第12周" and quarter 2 gives "Y年第2季度";
     * days use DateUtils.format, and an unknown resultType gives "".
     */
    private String getTimeText() {
        int year = TimeUtils.getYear(rankTime);
        if (resultType == 1) {
            int month = TimeUtils.getMonth(rankTime) + 1;
            return String.format("%s年%s月", year, month);
        } else if (resultType == 2) {
            int week = TimeUtils.getWeekOfYear(rankTime);
            return String.format("%s年第%s周", year, week);
        } else if (resultType == 3) {
            return DateUtils.format(rankTime, "yyyy年M月d日");
        } else if (resultType == 4) {
            int quarter = TimeUtils.getQuarter(rankTime);
            return String.format("%s年第%s季度", year, quarter);
        }
        return "";
    }

    /**
     * Clearing first resets the paging offset to 0, and setState(1) undoes the state 2 that marks
     * the end of the list.
     */
    private void refreshData() {
        rankItems.clear();
        mSwipeRefreshView.setState(1);
        loadData();
    }

    /**
     * Builds the period picker for the current resultType plus the owner or signer popup; it must
     * run after rankTime and contractScopeType are set because initial selections are taken from
     * them.
     */
    private void initDateSelector() {
        List<String> years = new ArrayList<>();
        final List<String> xAxis = new ArrayList<>();
        Map<String, List<String>> data = new HashMap<>();
        for (int i = 1; i <= 12; i++) {
            xAxis.add(i + "月");
        }
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        //针对合同及回款计划，这里扩展展示30年数据
        if (activityType == 4
                || activityType == 5
                || activityType == 3) {
            startYear = startYear + 30;
        }
        // Years run from the newest down to 2000, each mapped to the same 12-month list; with
        // current year C and types 3 to 5 the list starts at C+30.
        for (int j = startYear; j >= 2000; j--) {
            years.add(j + "年");
            data.put(j + "年", xAxis);
        }

        if (resultType == 1) {
            dateController = new TextTwoLinkageController(this, years, data);
            dateController.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
                @Override
                public void onSelected(String year, int yearIndex, String month, int monthIndex) {
                    // Labels such as "3月" parse to 3, and the minus one gives the zero-based month
                    // getMonthTime takes, as the Calendar.MONTH default in initView does.
                    int y = StringUtils.toInt(year.split("年")[0]);
                    int m = StringUtils.toInt(month.split("月")[0]);
                    rankTime = TimeUtils.getMonthTime(y, m - 1);
                    updateDateIndex();
                    updateMonthText();
                    refreshData();
                }
            });
            dateController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownIcon, null);
                    // Resetting the selection on dismiss means a picker closed without choosing
                    // reopens at the active period.
                    dateController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                            TimeUtils.getField(2, rankTime) + "月");
                }
            });
            dateController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                    TimeUtils.getField(2, rankTime) + "月");
        } else if (resultType == 2) {
            // Week picker with two levels; the week count per year comes from
            // TimeUtils.getWeekCount, and the third level is never used, hence null.
            weekController = new TextThreeLinkageController(this, years, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String yearId, int yearPosition) {
                    List<String> weeks = new ArrayList<>();
                    int year = StringUtils.toInt(yearId.split("年")[0]);
                    int count = TimeUtils.getWeekCount(year);
                    for (int i = 1; i <= count; i++) {
                        weeks.add("第" + i + "周");
                    }
                    return weeks;
                }

                @Override
                public List<String> getThirdLevelItems(String yearId, int yearPosition,
                                                       String secondId, int secondPosition) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            weekController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String yearId,int yearPosition, final String monthId, int monthPosition) {
                    int year = StringUtils.toInt(yearId.split("年")[0]);
                    // Positions are zero-based, so "第5周" at position 4 becomes week 5.
                    rankTime = TimeUtils.getWeekTime(year, monthPosition + 1);
                    updateDateIndex();
                    updateMonthText();
                    refreshData();
                }

                @Override
                public void onThreeLevelSelected(String year, int yearPosition, String month,
                                                 int monthPosition, String day, int dayPosition) {

                }
            });
            weekController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownIcon, null);
                    weekController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                            "第" + TimeUtils.getWeekOfYear(rankTime) + "周", "");
                }
            });

            weekController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                    "第" + TimeUtils.getWeekOfYear(rankTime) + "周", "");
        } else if (resultType == 3) {
            // Day picker with three levels; months reuse xAxis, and the day count comes from
            // getDaysOfMonth with the zero-based month position.
            dayController = new TextThreeLinkageController(this, years, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String yearId, int yearPosition) {
                    return xAxis;
                }

                @Override
                public List<String> getThirdLevelItems(String yearId, int yearPosition,
                                                       String secondId, int secondPosition) {

                    int year = StringUtils.toInt(yearId.split("年")[0]);
                    int maxDays = TimeUtils.getDaysOfMonth(year, secondPosition);
                    List<String> days = new ArrayList<>();
                    for (int i = 1; i <= maxDays; i++) {
                        days.add(i + "日");
                    }
                    return days;
                }
            });
            dayController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String yearId, int yearPosition, String monthId, int monthPosition) {

                }

                @Override
                public void onThreeLevelSelected(String yearId, int yearPosition, String month, int monthPosition, String dayId, int dayPosition) {
                    int year = StringUtils.toInt(yearId.split("年")[0]);
                    // Month goes in as the zero-based position and day as position plus one, e.g.
                    // the first entry "1日" at position 0 gives day 1.
                    rankTime = TimeUtils.getDayTime(year, monthPosition, dayPosition + 1);
                    updateDateIndex();
                    updateMonthText();
                    refreshData();
                }
            });
            dayController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownIcon, null);
                    dayController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                            TimeUtils.getField(2, rankTime) + "月",
                            TimeUtils.getDayOfMonth(rankTime) + "日");
                }
            });

            dayController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                    TimeUtils.getField(2, rankTime) + "月",
                    TimeUtils.getDayOfMonth(rankTime) + "日");
        } else if (resultType == 4) {
            // Quarter picker with two levels and a fixed list of four quarters; the third level is
            // unused.
            quarterController = new TextThreeLinkageController(this, years, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String first, int firstIndex) {
                    List<String> quarters = new ArrayList<>();
                    for (int i = 1; i < 5; i++) {
                        quarters.add("第" + i + "季度");
                    }
                    return quarters;
                }

                @Override
                public List<String> getThirdLevelItems(String first, int firstIndex,
                                                       String secondId, int secondPosition) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            quarterController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String yearId,int yearPosition, final String monthId, int monthPosition) {
                    int year = StringUtils.toInt(yearId.split("年")[0]);
                    // Position 0 to 3 becomes quarter 1 to 4.
                    rankTime = TimeUtils.getQuarterTime(year, monthPosition + 1);
                    updateDateIndex();
                    updateMonthText();
                    refreshData();
                }

                @Override
                public void onThreeLevelSelected(String year, int yearPosition, String month,
                                                 int monthPosition, String day, int dayPosition) {

                }
            });
            quarterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mCoverLayout.setVisibility(View.GONE);
                    mTvMonth.setCompoundDrawables(null, null, arrowDownIcon, null);
                    quarterController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                            "第" + TimeUtils.getQuarter(rankTime) + "季度", "");
                }
            });
            quarterController.setSelection(TimeUtils.getField(1, rankTime) + "年",
                    "第" + TimeUtils.getQuarter(rankTime) + "季度", "");
        }

        //显示一级选项
        List<String> xAxis2 = new ArrayList<>();
        xAxis2.add("负责人");
        xAxis2.add("签约人");
        String selected = contractScopeType == 1 ? "负责人" : "签约人";
        // Built for every activity type, though only types 3 to 5 make its button visible; the
        // initial highlight follows contractScopeType.
        scopePopup = new OneLinkagePopupWindow(this, xAxis2, selected,
                new OneLinkagePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelect(int position, String item) {
                        scopePopup.dismiss();
                        // Position 0 means owner (1) and any other means signer (2); choosing the
                        // current value only closes the popup without reloading.
                        int newType = (position == 0) ? 1 : 2;
                        if (contractScopeType != newType) {
                            contractScopeType = newType;
                            updateScopeTypeText();
                            refreshData();
                        }
                    }
                });
        scopePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
                mTvScopeType.setCompoundDrawables(null, null, arrowDownIcon, null);
            }
        });
    }

    /**
     * Joins full names with "、", drops the trailing separator and cuts to 8 characters plus "...";
     * e.g. "ABCD" and "EFGH" give "ABCD、EFG...". It also recolors mTvDep, plain when empty and
     * orange when a scope is set.
     */
    private String buildDepartmentText(List<Contact> list) {
        if (list.isEmpty()) {
            mTvDep.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        mTvDep.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder stringBuilder = new StringBuilder();
        for (Contact contact : list) {
            stringBuilder.append(contact.getFullName()).append('、');
        }
        if (stringBuilder.length() > 1 && stringBuilder.charAt(stringBuilder.length() - 1) == '、') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        if (stringBuilder.length() > 8) {
            return stringBuilder.subSequence(0, 8).toString() + "...";
        }
        return stringBuilder.toString();

    }

    /**
     * Orange text marks a sort the user has chosen; it is applied on every toggle.
     */
    private void updateRankTypeText() {
        if (TextUtils.equals(sortOrder, DESC)) {
            mTvRankType.setText("排名从高到低");
        } else {
            mTvRankType.setText("排名从低到高");
        }
        mTvRankType.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    /**
     * Orange marks the scope filter as active; updateScopeTypeText runs when the saved value is
     * loaded and on each popup change.
     */
    private void updateScopeTypeText() {
        if (contractScopeType == 1) {
            mTvScopeType.setText("按负责人");
        } else {
            mTvScopeType.setText("按签约人");
        }
        mTvScopeType.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    private void updateMonthText() {
        mTvMonth.setText(getTimeText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        // The single right-hand toolbar action is the share icon handled in onOptionsItemSelected.
        menu.findItem(R.id.iv_right).setIcon(R.drawable.icon_share_rank);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sharing passes the live filter state, so the share screen shows the same ranking that is
        // on screen.
        if (item.getItemId() == R.id.iv_right) {
            ShareRankParam param = buildShareParam();
            Intent intent = ShareRankActivity.buildIntent(this, param);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        loadingMore = true;
        refreshData();
    }

    @Override
    public void onLoad() {
        loadingMore = true;
        loadData();
    }

    /**
     * Shared by every fetch; loadingMore must be reset on both paths so the next filter change
     * shows the dialog again.
     */
    private CrmApiCallback apiCallback = new CrmApiCallback() {
        @Override
        public void onError(String errorMessage) {
            Toast.makeText(CrmRankActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            dismissLoading();
            // Stops the swipe spinner and also dismisses the dialog even when none was shown for a
            // gesture load.
            mSwipeRefreshView.setRefreshing(false);
            loadingMore = false;
        }

        @Override
        public void onResult(Object... response) {
            // response[0] is expected to hold the page of StatisticRankItem rows.
            if (!loadingMore) dismissLoading();
            List<StatisticRankItem> list = (List<StatisticRankItem>) response[0];
            if (ArrayUtils.isNotEmpty(list)) {
                // The maximum is recomputed over all rows after each append, since with ASC the
                // tail, and so the top value, moves with every page.
                rankItems.addAll(list);
                rankAdapter.setMaxAmount(getTopValue());
                mSwipeRefreshView.setState(1);
            } else {
                // An empty page after earlier rows marks the end of the list with state 2; an
                // empty first page leaves the footer state as it is.
                if (rankItems.size() > 0 && list.size() == 0) {
                    mSwipeRefreshView.setState(2);
                }
            }
            mSwipeRefreshView.setRefreshing(false);
            loadingMore = false;
        }
    };
}
