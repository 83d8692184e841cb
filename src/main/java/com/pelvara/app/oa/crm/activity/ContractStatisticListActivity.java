/*
 * Shows a paged list of contracts filtered by a time period, a set of departments or people, and a
 * choice between grouping by owner or by signer, and reloads the list whenever a filter changes.
 * initData reads the filter fields (year, selectedTime, resultType, scopeType, departmentIds) from
 * per-user SharedPreferences. Each popup picker writes new values into these fields, recomputes
 * timeIndex and the header text, then calls refreshData. refreshData empties the contracts list,
 * and loadContracts appends the next page of 20 using the list's current size as the offset.
 * Pull-to-refresh and the two EventBus events take the same refresh path, while the load-more
 * callback appends the following page.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.controller.ContactScopeController;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.TextThreeLinkageController;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.ThreeLinkageLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractStatisticListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, RecyclerViewOnItemClickListener {

    /**
     * Attaches no extras, so every filter starts from the saved preferences or their defaults in
     * initData.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, ContractStatisticListActivity.class);
    }

    private CustomSwipeRefreshView swipeLayout;

    /**
     * Handed to ContractListAdapter in initView and filled in place. Its size is the offset for
     * the next page request, so it must be cleared before a fresh query starts at the top.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    private View emptyView;

    private int year;
    private long selectedTime;
    /**
     * Derived from selectedTime and resultType by updateTimeIndex and sent to the server with
     * year. It goes stale if selectedTime changes without a following updateTimeIndex call.
     */
    private int timeIndex;

    // 1: by owner, 2: by signer
    private int scopeType = 1;

    private IconCompoundText yearView;
    private IconCompoundText departmentView;
    private IconCompoundText scopeTypeView;
    /**
     * Both arrows are swapped on the three condition views: up while a picker is open, back to
     * down in each picker's dismiss listener.
     */
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    // 1: month, 2: week, 3: day, 4: quarter
    private int resultType;

    /**
     * initLinkageControllers builds only the controller that matches resultType, and the other
     * three stay null. Any code touching them must branch on resultType first, as the click
     * listener does.
     */
    private TextTwoLinkageController yearController;
    private TextThreeLinkageController weekController;
    private TextThreeLinkageController dayController;
    private TextThreeLinkageController quarterController;

    private OneLinkagePopupWindow scopeTypePopup;

    /**
     * Created lazily on the first department tap and reused after that.
     */
    private ContactScopeController contactScopeController;
    /**
     * Contact ids picked in the contact book. They are restored from preferences, replaced
     * wholesale on each new selection, and sent with every load.
     */
    private List<Long> departmentIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes text into views found there.
        // refreshData needs swipeLayout as well, so it comes last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list_in_condition);
        // Registered before the first load so that update events posted while it runs still
        // trigger a refresh.
        EventBus.getDefault().register(this);
        initView();
        initData();
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);

        // The generic right-hand menu item is given the ranking title and icon here, and
        // onOptionsItemSelected treats it as the ranking entry.
        MenuItem item = menu.findItem(R.id.iv_right);
        item.setTitle("排行榜");
        item.setIcon(R.drawable.icon_crm_rank_right);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no onEvent handler calls refreshData on a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            // Opens the ranking screen for the current period and period type. Control still falls
            // through to super, so default item handling also runs.
            startActivity(CrmRankActivity.buildIntent(this, selectedTime, resultType, 4));
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        initToolbar();

        setTitle("合同");

        yearView = (IconCompoundText) findView(R.id.condition_year);
        departmentView = (IconCompoundText) findView(R.id.condition_department);
        scopeTypeView = (IconCompoundText) findView(R.id.condition_scope_type);

        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_down);
        // Bounds must be set by hand because setCompoundDrawables draws with the bounds as given,
        // unlike the WithIntrinsicBounds variant. Without them the arrow would have zero size.
        if (arrowDownDrawable != null) {
            arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getIntrinsicWidth(), arrowDownDrawable.getIntrinsicHeight());
        }
        yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        departmentView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        scopeTypeView.setCompoundDrawables(null, null, arrowDownDrawable, null);

        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_crm_arrow_up);
        if (arrowUpDrawable != null) {
            arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getIntrinsicWidth(), arrowUpDrawable.getIntrinsicHeight());
        }

        swipeLayout = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        emptyView = findView(R.id.empty_view);

        RecyclerView recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The item click listener is set on this inner adapter at the end of initView. The wrapper
        // only adds header and footer support around it.
        ContractListAdapter adapter = new ContractListAdapter(this, contracts);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);

        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contract);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无合同");

        yearView.setOnClickListener(clickListener);
        departmentView.setOnClickListener(clickListener);
        scopeTypeView.setOnClickListener(clickListener);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        adapter.setOnItemClickListener(this);
    }

    private void initData() {
        // The preferences file name includes the user id, so each account keeps its own filters.
        String key = "crm_statistic_" + Account.getInstance().getUserId();
        SharedPreferences sp = getApplicationContext().getSharedPreferences(key, MODE_PRIVATE);

        // Defaults on first use are the current year, the current moment, month mode and the owner
        // scope.
        year = sp.getInt("contract_year", Calendar.getInstance().get(Calendar.YEAR));
        selectedTime = sp.getLong("contract_amount_selected_time", System.currentTimeMillis());
        resultType = sp.getInt("contract_result_type", 1);
        scopeType = sp.getInt("contract_scope_type", 1);

        // Both steps depend on values read just above. The controller built depends on resultType,
        // and the popup's preselected title depends on scopeType.
        initLinkageControllers();
        initScopePopup();

        updateConditionText();
        // Computed here so the first request from onCreate already carries a period index.
        updateTimeIndex();
        updateScopeTypeText();

        // Ids are stored as one string joined with '、'. For example, "12、34" splits into ["12",
        // "34"] and becomes ids 12 and 34 through Contact.toLongIds. An empty string keeps the
        // placeholder text.
        String departmentContacts = sp.getString("contractDepContacts", "");
        if (!TextUtils.isEmpty(departmentContacts)) {
            List<String> contactIdStringList = Arrays.asList(departmentContacts.split("、"));
            departmentIds.addAll(Contact.toLongIds(contactIdStringList));

            // Names for the header come from the local ContactDoc lookup, not from the server.
            ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(departmentIds);
            departmentView.setText(formatContactNames(contacts));
        }
    }

    private void loadContracts() {
        showLoading();
        // The offset is the number of rows already held and the page size is 20. After two full
        // pages, the next request asks for 20 rows starting at 40.
        ContractApiController.loadAmountStatistics(this,
                departmentIds,
                year,
                timeIndex,
                resultType,
                contracts.size(),
                20,
                scopeType,
                new ContractApiController.ContractApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissLoading();
                        swipeLayout.setRefreshing(false);

                        // The callback hands back an untyped Object, so the page list is cast
                        // without a check.
                        List<ContractModel> contractList = (List<ContractModel>) data;

                        // A non-empty page is appended and the refresh view goes to state 1. An
                        // empty page while rows are already shown sets state 2. An empty page on
                        // an empty list leaves the state alone and lets the empty view appear.
                        if (ArrayUtils.isNotEmpty(contractList)) {
                            contracts.addAll(contractList);
                            swipeLayout.setState(1);
                        } else if (!ArrayUtils.isNotEmpty(contractList) && ArrayUtils.isNotEmpty(contracts)) {
                            swipeLayout.setState(2);
                        }

                        // Visibility follows the whole accumulated list, so an empty later page
                        // does not hide rows already loaded.
                        emptyView.setVisibility(contracts.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(String error) {
                        // On failure the rows already loaded are kept. Only the spinner and
                        // refresh indicator are cleared, and the error text is toasted.
                        dismissLoading();
                        swipeLayout.setRefreshing(false);

                        Toast.makeText(ContractStatisticListActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * The month value from TimeUtils.getMonth is treated as zero-based, matching the m - 1
     * comparison in the month picker. A March timestamp gives getMonth 2, so timeIndex becomes 3.
     * Any resultType outside 1 to 4 leaves timeIndex unchanged.
     */
    private void updateTimeIndex() {
        if (resultType == 1) {
            timeIndex = TimeUtils.getMonth(selectedTime) + 1;
        } else if (resultType == 2) {
            timeIndex = TimeUtils.getWeekOfYear(selectedTime);
        } else if (resultType == 3) {
            timeIndex = TimeUtils.getDayOfYear(selectedTime);
        } else if (resultType == 4) {
            timeIndex = TimeUtils.getQuarter(selectedTime);
        }
    }

    private void refreshData() {
        // Clearing first makes the next request start at offset 0. The load state is also reset
        // before fetching, because the previous query may have reached its end.
        contracts.clear();
        swipeLayout.setState(1);
        loadContracts();
    }

    private void initScopePopup() {
        List<String> titles = new ArrayList<>();
        titles.add("负责人");
        titles.add("签约人");
        String selectTitle = scopeType == 1 ? "负责人" : "签约人";
        scopeTypePopup = new OneLinkagePopupWindow(this, titles, selectTitle, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                scopeTypePopup.dismiss();
                // Row 0 maps to scope 1 and any other row maps to 2. Choosing the scope already
                // active just closes the popup without reloading.
                int newType = position == 0 ? 1 : 2;
                if (scopeType != newType) {
                    scopeType = newType;
                    updateScopeTypeText();
                    refreshData();
                }
            }
        });

        scopeTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dimming cover shown when the popup opens is hidden on every dismiss, whether
                // the user picked a row or tapped outside.
                findView(R.id.cover_layout).setVisibility(View.GONE);
                scopeTypeView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
    }

    private void initLinkageControllers() {
        // If the current year is Y, the list runs newest first from Y+30 down to 2000. Every year
        // label maps to the same twelve-month list.
        List<String> yearList = new ArrayList<>();
        final List<String> monthList = new ArrayList<>();
        Map<String, List<String>> mapMonth = new HashMap<>();

        for (int i = 1; i <= 12; i++) {
            monthList.add(i + "月");
        }

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = currentYear + 30; i >= 2000; i--) {
            yearList.add(i + "年");
            mapMonth.put(i + "年", monthList);
        }

        // resultType is set only in initData, so this choice holds for the activity's whole life.
        if (resultType == 1) {
            yearController = new TextTwoLinkageController(this, yearList, mapMonth);
            yearController.setCallback(new TextTwoLinkageController.TwoLinkageCallback() {
                @Override
                public void onSelected(String yearText, int yearPosition, String monthText, int monthPosition) {
                    // Labels are parsed by removing their suffix: "2023年" gives 2023 and "3月"
                    // gives 3. One is subtracted from the month because TimeUtils months are
                    // zero-based here.
                    int y = StringUtils.toInt(yearText.replace("年", ""));
                    int m = StringUtils.toInt(monthText.replace("月", ""));
                    // Reloads only when the picked year or month differs from the current
                    // selection, so confirming the same month makes no request.
                    if (year != y || TimeUtils.getMonth(selectedTime) != m - 1) {
                        year = y;
                        selectedTime = TimeUtils.getMonthTime(y, m - 1);
                        updateTimeIndex();
                        updateConditionText();
                        refreshData();
                    }
                }
            });

            yearController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    // Resets the picker to the committed filter on every close, so it reopens
                    // showing the active period.
                    yearController.setSelection(year + "年", TimeUtils.getField(2, selectedTime) + "月");
                }
            });

            yearController.setSelection(year + "年", TimeUtils.getField(2, selectedTime) + "月");
        } else if (resultType == 2) {
            weekController = new TextThreeLinkageController(this, yearList, getThreeLinkageFactory(), ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);
            weekController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String yearText, int yearIndex, String weekText, int weekIndex) {
                    // The year is the text before "年". weekIndex is a zero-based list position, so
                    // index 0 asks TimeUtils for week 1 of that year.
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    long w = TimeUtils.getWeekTime(y, weekIndex + 1);
                    // Timestamps are compared directly, so picking the week already selected makes
                    // no request.
                    if (selectedTime != w) {
                        year = y;
                        selectedTime = w;
                        updateTimeIndex();
                        updateConditionText();
                        refreshData();
                    }
                }

                @Override
                public void onThreeLevelSelected(String yearText, int yearIndex, String monthText, int monthIndex, String dayText, int dayIndex) {

                }
            });

            weekController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    weekController.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectedTime) + "周", "");
                }
            });

            weekController.setSelection(year + "年", "第" + TimeUtils.getWeekOfYear(selectedTime) + "周", "");
        } else if (resultType == 3) {
            // The second level reuses the fixed month labels. The third level is rebuilt for each
            // year and month, with its length taken from TimeUtils.getDaysOfMonth, so the day list
            // follows the chosen month.
            dayController = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String yearString, int yearIndex) {
                    return monthList;
                }

                @Override
                public List<String> getThirdLevelItems(String yearString, int yearIndex, String monthString, int monthIndex) {
                    int year = StringUtils.toInt(yearString.split("年")[0]);
                    int itemCount = TimeUtils.getDaysOfMonth(year, monthIndex);
                    List<String> days = new ArrayList<>();
                    for (int i = 1; i <= itemCount; i++) {
                        days.add(i + "日");
                    }
                    return days;
                }
            });

            dayController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String yearText, int yearIndex, String monthText, int monthIndex) {

                }

                @Override
                public void onThreeLevelSelected(String yearText, int yearIndex, String monthText, int monthIndex, String dayText, int dayIndex) {
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    // monthIndex is passed as the zero-based list position. dayIndex + 1 turns the
                    // list position into the day of the month, so index 0 means day 1.
                    long w = TimeUtils.getDayTime(y, monthIndex, dayIndex + 1);
                    if (selectedTime != w) {
                        year = y;
                        selectedTime = w;
                        updateTimeIndex();
                        updateConditionText();
                        refreshData();
                    }
                }
            });

            dayController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    dayController.setSelection(year + "年", TimeUtils.getField(2, selectedTime) + "月", TimeUtils.getDayOfMonth(selectedTime) + "日");
                }
            });

            dayController.setSelection(year + "年", TimeUtils.getField(2, selectedTime) + "月", TimeUtils.getDayOfMonth(selectedTime) + "日");
        } else if (resultType == 4) {
            // The quarter picker, like the week picker, is TWO_LEVEL, so its third-level factory
            // method returns null and onThreeLevelSelected is left empty.
            quarterController = new TextThreeLinkageController(this, yearList, new TextThreeLinkageController.ThreeLinkageDataFactory() {
                @Override
                public List<String> getSecondLevelItems(String yearString, int yearIndex) {
                    List<String> quarters = new ArrayList<>();
                    // Builds four labels, "第1季度" to "第4季度". A quarterIndex of 0 is turned into
                    // quarter 1 in onTwoLevelSelected.
                    for (int i = 1; i < 5; i++) {
                        quarters.add("第" + i + "季度");
                    }
                    return quarters;
                }

                @Override
                public List<String> getThirdLevelItems(String yearString, int yearIndex, String monthString, int monthIndex) {
                    return null;
                }
            }, ThreeLinkageLayout.LinkageHierarchy.TWO_LEVEL);

            quarterController.setCallback(new TextThreeLinkageController.ThreeLinkageCallback() {
                @Override
                public void onTwoLevelSelected(String yearText, int yearIndex, String quarterText, int quarterIndex) {
                    int y = StringUtils.toInt(yearText.split("年")[0]);
                    // Picking the quarter already selected yields the same timestamp and skips the
                    // reload.
                    long w = TimeUtils.getQuarterTime(y, quarterIndex + 1);
                    if (selectedTime != w) {
                        year = y;
                        selectedTime = w;
                        updateTimeIndex();
                        updateConditionText();
                        refreshData();
                    }
                }

                @Override
                public void onThreeLevelSelected(String yearText, int yearIndex, String monthText, int monthIndex, String dayText, int dayIndex) {

                }
            });

            quarterController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findView(R.id.cover_layout).setVisibility(View.GONE);
                    yearView.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    quarterController.setSelection(TimeUtils.getField(1, selectedTime) + "年", "第" + TimeUtils.getQuarter(selectedTime) + "季度", "");
                }
            });

            quarterController.setSelection(TimeUtils.getField(1, selectedTime) + "年", "第" + TimeUtils.getQuarter(selectedTime) + "季度", "");
        }
    }

    private TextThreeLinkageController.ThreeLinkageDataFactory getThreeLinkageFactory() {
        return new TextThreeLinkageController.ThreeLinkageDataFactory() {
            @Override
            public List<String> getSecondLevelItems(String yearString, int yearIndex) {
                List<String> weeks = new ArrayList<>();
                int year = StringUtils.toInt(yearString.split("年")[0]);
                // The week count comes from TimeUtils.getWeekCount for each year, so the
                // second-level list length depends on the year chosen.
                int maxWeek = TimeUtils.getWeekCount(year);
                for (int i = 1; i <= maxWeek; i++) {
                    weeks.add("第" + i + "周");
                }
                return weeks;
            }

            @Override
            public List<String> getThirdLevelItems(String yearString, int yearIndex, String monthString, int monthIndex) {
                return null;
            }
        };
    }

    /**
     * Besides returning the label, this sets departmentView's colour: grey with the placeholder
     * when nothing is picked, orange otherwise.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            return "选择部门或人员";
        }
        departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
        StringBuilder nameBuilder = new StringBuilder();
        for (Contact contact : contacts) {
            nameBuilder.append(contact.getFullName()).append('、');
        }
        // Each name is followed by '、', so the trailing separator is dropped.
        if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '、') {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }

        // Labels are cut to 8 characters plus "...". Three two-character names joined give exactly
        // 8 characters and are returned whole, while a fourth name gives 11 characters, cut to 8
        // with "..." added.
        if (nameBuilder.length() > 8) {
            return nameBuilder.subSequence(0, 8) + "...";
        }

        return nameBuilder.toString();
    }

    private void updateScopeTypeText() {
        if (scopeType == 1) {
            scopeTypeView.setText("按负责人");
        } else {
            scopeTypeView.setText("按签约人");
        }
        // The colour is set to orange in both branches because a scope is always active.
        scopeTypeView.setTextColor(getResources().getColor(R.color.crm_color_orange));
    }

    private void updateConditionText() {
        // The displayed year is taken from selectedTime itself, not from the year field.
        int y = TimeUtils.getYear(selectedTime);
        if (resultType == 1) {
            int m = TimeUtils.getMonth(selectedTime) + 1;
            yearView.setText(String.format("%s年%s月", y, m));
        } else if (resultType == 2) {
            yearView.setText(String.format("%s年第%s周", y, TimeUtils.getWeekOfYear(selectedTime)));
        } else if (resultType == 3) {
            // Day mode hands the raw timestamp, as a string, to DateUtils for formatting instead
            // of building a label here.
            yearView.setText(DateUtils.formatDate(String.valueOf(selectedTime)));
        } else if (resultType == 4) {
            yearView.setText(String.format("%s年第%s季度", y, TimeUtils.getQuarter(selectedTime)));
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoad() {
        loadContracts();
    }

    /**
     * One listener serves all three condition views and dispatches on the view id.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.condition_year) {
                yearView.setCompoundDrawables(null, null, arrowUpDrawable, null);
                findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                // Shows whichever controller initLinkageControllers built for the fixed
                // resultType, anchored under the top divider.
                if (resultType == 1) {
                    yearController.show(findViewById(R.id.top_divider));
                } else if (resultType == 2) {
                    weekController.show(findViewById(R.id.top_divider));
                } else if (resultType == 3) {
                    dayController.show(findViewById(R.id.top_divider));
                } else if (resultType == 4) {
                    quarterController.show(findViewById(R.id.top_divider));
                }
            } else if (v.getId() == R.id.condition_scope_type) {
                scopeTypeView.setCompoundDrawables(null, null, arrowUpDrawable, null);
                findView(R.id.cover_layout).setVisibility(View.VISIBLE);
                scopeTypePopup.showAsDropDown(findViewById(R.id.top_divider));
            } else if (v.getId() == R.id.condition_department) {
                // The listener is attached only once. requestScope runs on every tap, and each
                // loaded scope builds a fresh contact-book request.
                if (contactScopeController == null) {
                    contactScopeController = new ContactScopeController(ContractStatisticListActivity.this);
                    contactScopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                        @Override
                        public void onScopeLoaded(List<Long> departments, List<Long> members) {
                            // The current departmentIds are passed in as the preselection. On
                            // confirm, the ids are replaced, the header label is rebuilt from the
                            // new ids, and the list reloads from the top.
                            ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择部门或人员", ContractStatisticListActivity.this.departmentIds, new ContactBookParam.ISelect() {
                                @Override
                                public boolean onSelect(List<Long> newSelectResult, int totalCount) {
                                    ContractStatisticListActivity.this.departmentIds.clear();
                                    ContractStatisticListActivity.this.departmentIds.addAll(newSelectResult);
                                    departmentView.setText(formatContactNames(ContactDoc.getInstance().getContactsFromCollection(newSelectResult)));
                                    refreshData();
                                    return true;
                                }
                            });

                            ArrayList<ContactSection> source = new ArrayList<>();

                            ArrayList<ContactSection> selectedSections = new ArrayList<>();
                            // A department section is added only when the scope has departments.
                            // It is placed ahead of the person sections that
                            // ContactDoc.buildSections builds from the members.
                            if (!departments.isEmpty()) {
                                ContactSection departmentSection = new ContactSection();
                                departmentSection.isDepartment = true;
                                departmentSection.title = "部门";
                                departmentSection.contacts = ContactDoc.getInstance().getContactsFromCollection(departments);
                                selectedSections.add(departmentSection);
                            }

                            ArrayList<ContactSection> personSections = new ArrayList<>();
                            ContactDoc.buildSections(ContactDoc.getInstance().getContactsFromCollection(members), personSections);
                            source.addAll(selectedSections);
                            source.addAll(personSections);
                            param.sourceSections = source;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(ContractStatisticListActivity.this, param);
                        }
                    });
                }
                contactScopeController.requestScope();
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ContractDetailActivity.buildIntent(this);
        // The selected model is handed over through App.putData, keyed by the detail screen's
        // class, rather than as an intent extra. The position indexes contracts directly.
        App.putData(ContractDetailActivity.class, contracts.get(position));
        startActivity(intent);
    }

    /**
     * The greenrobot EventBus picks this up by the onEvent method name. A contract update reloads
     * the list from offset 0.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        refreshData();
    }

    /**
     * A change to a receivable record list also reloads the contract list from offset 0.
     */
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        refreshData();
    }
}
