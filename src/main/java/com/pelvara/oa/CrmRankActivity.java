/*
 * Shows a paged ranking of CRM statistics for one month, filtered by a chosen set of contacts, in
 * a pull-to-refresh list. onCreate restores the contact filter saved for the current user, builds
 * the type menu and the year/month picker, and loads the first page. Every later trigger (picker
 * change, menu pick, contact result, pull down) clears rankItems and calls loadRank at offset 0,
 * while pull up passes the current item count as the offset. loadRank and updateSortOrder share
 * rankItems and orderType: with orderType 2 the list is held reversed, and each page response
 * undoes and reapplies that reversal around the append.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.adapter.CrmCcRankAdapter;
import com.pelvara.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.StatisticRankItem;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CrmRankApi;
import com.pelvara.oa.net.CrmNet.CrmRankApi$CCRankType;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;
import com.pelvara.uicomp.DialogClickListener;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements OnRefreshListener so the refreshable list calls onPullDownToRefresh and
 * onPullUpToRefresh on this activity.
 */
public class CrmRankActivity extends RootActivity implements OnRefreshListener<ListView> {

    private TextView backButton;
    private View dateLayout;
    private View typeLayout;
    private View contactsLayout;

    IconCompoundText rankTypeSelector;
    TextView dateText;
    private TextView contactsText;
    TextView sortText;
    RefreshableListView refreshableListView;
    private ListView rankListView;
    View titleDivider;

    TextTwoLinkageController dateLinkageController;

    /**
     * Selected year and 1-based month; every load turns them into a request start time through
     * getMonthStartTime, and the picker callbacks change them.
     */
    int year;
    int month;

    /**
     * Contact filter sent with every rank request; the contact picker result replaces it as a
     * whole list.
     */
    ArrayList<ContactsModel> selectedContacts = new ArrayList<>();

    /**
     * Stays -1 in the shown code and is passed both to the adapter and to every CrmRankApi
     * request.
     */
    int selectedPosition = -1;

    /**
     * Sort direction: 2 shows high to low with rankItems held reversed, 1 shows low to high in
     * server order.
     */
    int orderType = 2;

    /**
     * Shared by reference with rankAdapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    List<StatisticRankItem> rankItems = new ArrayList<>();
    CrmCcRankAdapter rankAdapter;
    private SharedPreferences preferences;
    /**
     * One click handler for the back button, the date layout and the contacts layout; typeLayout
     * is also registered with it but has no case of its own.
     */
    private DialogClickListener clickListener = new DialogClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.v_date_layout:
                    dateLinkageController.show(v);
                    break;
                case R.id.v_contacts_layout:
                    // Opens the contact scope picker with type 3 and the current selection;
                    // request code 2000 is the one onActivityResult handles.
                    Intent intent = new Intent(CrmRankActivity.this, ContactBookScopeActivity.class).putExtra("type", 3).putExtra("selectedContacts", selectedContacts);
                    startActivityForResult(intent, 2000);
                    break;
            }
        }
    };

    /**
     * Rank type sent with every request; it is only assigned here, so the type menu reloads with
     * this same value.
     */
    CrmRankApi$CCRankType rankType = CrmRankApi$CCRankType.CUSTOMER_RANK;
    int activityType;

    /**
     * Offset 0 makes loadRank clear rankItems before adding the response.
     */
    private void loadFirstPage(CrmRankApi$CCRankType type, long startTime) {
        loadRank(type, startTime, 0);
    }

    // order 2 shows the rank from high to low, order 1 from low to high
    private void updateSortOrder(int order) {
        // The reversal works in place on the whole list, including items from earlier pages.
        // loadRank calls it after every page, so it undoes the reversal before appending one.
        if (order == 2) {
            Collections.reverse(rankItems);
            sortText.setText("排名从高到低");
            sortText.setTextColor(getResources().getColor(R.color.text_color_blue));
        } else if (order == 1) {
            sortText.setText("排名从低到高");
            sortText.setTextColor(getResources().getColor(R.color.text_color_1));
        }
    }

    /**
     * onCreate falls back to the current year, the current 1-based month and activityType 1 for
     * any missing extra.
     */
    public static Intent createIntent(Context context, int year, int month, int activityType) {
        Intent intent = new Intent(context, CrmRankActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("activityType", activityType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_rank);
        Intent intent = getIntent();
        year = intent.getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 1 is added to keep month in the 1 to 12 form used by
        // the date text and getMonthStartTime.
        month = intent.getIntExtra("month", Calendar.getInstance().get(Calendar.MONTH) + 1);
        activityType = intent.getIntExtra("activityType", 1);

        backButton = findViewById(R.id.iv_left);
        rankTypeSelector = findViewById(R.id.v_type_selector);
        dateText = findViewById(R.id.v_date_text);
        contactsText = findViewById(R.id.v_contacts_text);
        sortText = findViewById(R.id.v_sort_text);
        refreshableListView = findViewById(R.id.rlv_rank);
        dateLayout = findViewById(R.id.v_date_layout);
        typeLayout = findViewById(R.id.v_type_layout);
        contactsLayout = findViewById(R.id.v_contacts_layout);
        titleDivider = findViewById(R.id.v_title_divider);

        dateText.setText(year + "年" + month + "月");
        YXUser user = YXUser.currentUser(this);
        String yxUserId = "";
        if(user != null) {
            yxUserId = user.getId();
        }
        // Preferences are kept per user id, so each account restores its own saved contact filter.
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + yxUserId, Context.MODE_PRIVATE);
        String jsonString = "";
        // activityType picks the saved filter: 1 reads ccDepContacts, 2 reads commentDepContacts,
        // and any other value leaves the filter empty.
        if(activityType == 1) {
            jsonString = preferences.getString("ccDepContacts", "");
        }
        else if(activityType == 2) {
            jsonString = preferences.getString("commentDepContacts", "");
        }
        // Only a non-empty stored JSON string is parsed into contacts; otherwise the contacts text
        // keeps its layout default.
        if(!TextUtils.isEmpty(jsonString)) {
            Type type = new TypeToken<ArrayList<ContactsModel>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<ContactsModel> onlyContactsModels = gson.fromJson(jsonString, type);
            selectedContacts.addAll(onlyContactsModels);
            contactsText.setText(buildContactsSummary(selectedContacts));
        }

        rankTypeSelector.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.shape_indicator), null);
        List<MenuItem> menuItemList = new ArrayList<>();
        // Menu entries depend on activityType: two for 1, five for 2, none for any other value.
        if(activityType == 1) {
            menuItemList.add(new MenuItem(0, "新增客户数"));
            menuItemList.add(new MenuItem(1, "新增联系人"));
        }
        else if(activityType == 2) {
            menuItemList.add(new MenuItem(0, "总计"));
            menuItemList.add(new MenuItem(1, "普通"));
            menuItemList.add(new MenuItem(2, "外勤"));
            menuItemList.add(new MenuItem(3, "任务"));
            menuItemList.add(new MenuItem(4, "汇报"));
        }
        OptionMenu optionMenu = new OptionMenu(CrmRankActivity.this, rankTypeSelector, menuItemList, new OptionMenu.OptionMenuItemClickListener() {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // A menu pick clears the list and reloads the first page of the shown month with
                // the rankType field.
                rankItems.clear();
                loadFirstPage(rankType, getMonthStartTime(year, month));
            }
        });
        rankTypeSelector.setText(optionMenu.getSelectedTitle());
        rankTypeSelector.setDrawableMode(1);

        List<String> yearItemList = new ArrayList<>();
        List<String> mouthItemList = new ArrayList<>();
        Map<String, List<String>> mouthMap = new HashMap<>();
        // Every year shares one month list, "1月" to "12月".
        for (int i = 1; i <= 12; i++) {
            mouthItemList.add(i + "月");
        }
        // Years run from the current year down to 2000, newest first.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 2000 ; --i) {
            yearItemList.add(i + "年");
            mouthMap.put(i + "年", mouthItemList);
        }
        dateLinkageController = new TextTwoLinkageController(this, yearItemList, mouthMap);
        dateLinkageController.setFirstMenuCallback(new TextTwoLinkageController.FirstMenuCallback() {
            @Override
            public void execute(String firstChoice) {
                // Strips the trailing 年 and parses the rest as the year, then reloads from offset
                // 0 through onPullDownToRefresh.
                String year = firstChoice.substring(0, firstChoice.length() - 1);
                CrmRankActivity.this.year = Integer.parseInt(year);
                onPullDownToRefresh();
            }
        });
        dateLinkageController.setSecondMenuCallback(new TextTwoLinkageController.SecondMenuCallback() {
            @Override
            public void execute(String secondChoice) {
                // Same for the month: "3月" becomes 3.
                String month = secondChoice.substring(0, secondChoice.length() - 1);
                CrmRankActivity.this.month = Integer.parseInt(month);
                onPullDownToRefresh();
            }
        });
        // Preselects the picker on the launch year and month.
        dateLinkageController.select(year + "年", month + "月");
        backButton.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        typeLayout.setOnClickListener(clickListener);
        contactsLayout.setOnClickListener(clickListener);
        refreshableListView.setOnRefreshListener(this);
        // BOTH allows pull up for the next page; loadRank narrows it to PULL_FROM_START once the
        // server reports no further page.
        refreshableListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableListView.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_loading));


        rankListView = refreshableListView.getRefreshableView();
        // The adapter holds rankItems itself, so loadRank only changes the list and notifies.
        rankAdapter = new CrmCcRankAdapter(this, rankItems, selectedPosition);
        rankListView.setAdapter(rankAdapter);
        loadRank(rankType, getMonthStartTime(year, month), 0);
    }

    /**
     * Returns the label for the contact filter and, as a side effect, recolors contactsText: a
     * placeholder in a muted color when the list is empty, otherwise full names joined by 、 in the
     * normal text color.
     */
    private String buildContactsSummary(List<ContactsModel> list) {
        StringBuilder sb = new StringBuilder();
        String contactText;
        if (list.isEmpty()) {
            contactsText.setTextColor(getResources().getColor(R.color.bg_color_4));
            return "选择部门或人员";
        }
        else {
            contactsText.setTextColor(getResources().getColor(R.color.text_color_1));
            for (int i = 0; i < list.size(); i++) {
                ContactsModel u = list.get(i);
                sb.append(u.getFullname()).append('、');
            }
            // Drops the separator added after the last name.
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            // Keeps the first 8 characters and adds "..."; e.g. four two-character names give 11
            // characters (8 letters, 3 separators) and are cut, while three such names give
            // exactly 8 and are shown whole.
            if (sb.length() > 8) {
                contactText = sb.subSequence(0, 8).toString() + "...";
            }
            else {
                contactText = sb.toString();
            }
            return contactText;
        }
    }

    /**
     * Requests one page of up to 20 items from offset position with the current contacts, month
     * start, activityType, type and orderType; offset 0 replaces the list, any other offset
     * appends to it.
     */
    private void loadRank(CrmRankApi$CCRankType type, long startTime, final int position) {
        showLoading();
        CrmRankApi api = new CrmRankApi(selectedContacts, startTime, activityType, type, orderType, position, 20, selectedPosition);
        new PelvaraHttpResponseHandler(api, new PelvaraHttpResponseHandler.HttpRespCallBack() {
            @Override
            public void onHttpResponse(String method, int code, String desc, Object result, boolean hasNext, int nextCursor) {
                dismissLoading();
                // The refresh header or footer is stopped on every response, success or not; only
                // code 0 changes the data.
                refreshableListView.onRefreshComplete();
                if(code == 0) {
                    if(position == 0) {
                        rankItems.clear();
                    } else if (orderType == 2) {
                        Collections.reverse(rankItems);
                    }
                    rankItems.addAll((List)result);
                    updateSortOrder(orderType);
                    rankAdapter.notifyDataSetChanged();
                    // With no further page, pull up is turned off so onPullUpToRefresh cannot ask
                    // past the end.
                    refreshableListView.setMode(hasNext ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }

    /**
     * Returns epoch milliseconds for 00:00:00 GMT on day 1 of the given 1-based month; month 3 is
     * formatted as "-3-01", which the single-letter M pattern parses, as it does two-digit months.
     * Returns 0 if parsing fails.
     */
    static long getMonthStartTime(int year, int month) {
        String dateString = year + "-" + month + "-01 00:00:00";
        DateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        // GMT fixes the boundary so it does not move with the device time zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        long monthStart = 0;
        try {
            Date startDate = formatter.parse(dateString);
            monthStart = startDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return monthStart;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact picker's request code is handled, and a null data intent keeps the
        // current filter.
        if(requestCode == 2000) {
            if(data != null) {
                // The returned list replaces the filter without being written to preferences, and
                // the ranking reloads from offset 0.
                selectedContacts = (ArrayList)data.getSerializableExtra("selectedContacts");
                contactsText.setText(buildContactsSummary(selectedContacts));
                rankItems.clear();
                loadRank(rankType, getMonthStartTime(year, month), 0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPullDownToRefresh() {
        // Clearing first leaves the list empty until the response arrives.
        rankItems.clear();
        loadRank(rankType, getMonthStartTime(year, month), 0);
    }

    @Override
    public final void onPullUpToRefresh() {
        // The current item count is the next offset, e.g. after two pages of 20 it asks from 40.
        loadRank(rankType, getMonthStartTime(year, month), rankItems.size());
    }
}
