/*
 * Shows, for one day, a table with one row per hour and one column per invited person, where each
 * cell is split into twelve five-minute slots coloured by who is free. onCreate reads the start
 * time and invitees from the intent, builds the hour labels, then loadSuggestions either reuses
 * the cached SuggestTimeModel or posts a request to "schedule/sug". fillSuggestData turns the
 * model into suggestGrid and userNames, and setupTable hands them to a fresh SuggestAdapter that
 * the TableFixHeaders widget reads. The arrow buttons move selectedDate by one day, the menu
 * re-picks invitees and requests again, and back returns the invitees and the last model to the
 * caller.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.SuggestRequestModel;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.app.oa.calendar.utils.ScheduleUtil;
import com.pelvara.app.oa.calendar.view.SuggestView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.table.BaseTableAdapter;
import com.pelvara.design.widget.table.TableFixHeaders;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleSuggestActivity extends BaseActivity {

    /**
     * Result code passed to setResult on every back press, whether or not a model was loaded.
     */
    public static final int RESULT_SUGGEST = 1;
    public static final int ROW_COUNT = 24;

    @BindView(R.id.empty_tx)
    TextView tv_empty;
    @BindView(R.id.time_content)
    TextView tv_time;
    @BindView(R.id.tableContainer)
    FrameLayout tableContainer;
    @BindView(R.id.nodata_layout)
    LinearLayout emptyView;
    @BindView(R.id.topbar)
    LinearLayout topbar;

    /**
     * Reused for every request; requestSuggestions overwrites its dates, users and groups each
     * time.
     */
    private SuggestRequestModel requestModel;
    /**
     * Last parsed response, used as a cache by loadSuggestions and returned on back; it is set to
     * null when there are no invitees.
     */
    private SuggestTimeModel suggestTimeModel;

    private int columnCount;
    private long currentUserId;
    /**
     * Slot codes are 1 (someone is free but not this column's person), 2 (no data or nobody free)
     * and 3 (this column's person is free).
     */
    private int[][][] suggestGrid; // [时刻][人][分钟区间]
    private long startTime;// 传递过来的开始时间
    private long selectedDate;//顶部展示+请求日程建议时间
    private List<String> userNames;
    private List<String> timeLabels; // 左边row的名字
    private List<Contact> invitedContacts; // 当前邀请的人
    private TableFixHeaders tableView;
    /**
     * Screen density, used to turn the fixed dp sizes in SuggestAdapter into pixels.
     */
    private float density;

    private void fillSuggestData(SuggestTimeModel timeData, long date) {
        // Slot keys run from 0 to 287 (hour * 12 + five-minute index). The map must exist for
        // date, or the map.get calls below fail.
        HashMap<Integer, List<String>> map = timeData.data.get(date);
        // 获取时间表列数
        this.columnCount = timeData.refUsersInfo.size();

        suggestGrid = new int[ROW_COUNT][columnCount][12];
        // 一天中有24个时间段
        for (int h = 0; h < ROW_COUNT; ++h) {
            // 人数代表列数
            for (int c = 0; c < columnCount; ++c) {
                // 每小时分割12份，5分钟一份
                for (int m = 0; m < 12; ++m) {
                    // Example: h = 9, m = 6 gives key 114, the slot starting at 09:30.
                    List<String> users = map.get(h * 12 + m);
                    if (users != null) {
                        // 该时间段没人有空
                        if (users.size() == 0) {
                            suggestGrid[h][c][m] = 2;
                        } else {
                            // 当前列人有空为3，否则为1
                            if (users.contains(timeData.refUsers.get(c))) {
                                suggestGrid[h][c][m] = 3;
                            } else {
                                suggestGrid[h][c][m] = 1;
                            }
                        }
                    } else {
                        // 默认
                        suggestGrid[h][c][m] = 2;
                    }
                }
            }
        }
        userNames = new ArrayList<>();
        for (int c = 0; c < columnCount; ++c) {
            userNames.add(timeData.refUsersInfo.get(c).fullname);
        }
    }

    /**
     * A new adapter is made on each call so the table rereads the columnCount, userNames and
     * suggestGrid that fillSuggestData just replaced.
     */
    private void setupTable() {
        final SuggestAdapter adapter = new SuggestAdapter();
        // Only the first build creates the widget and scrolls it, so later day changes keep the
        // user's scroll position.
        if (tableView == null) {
            tableView = new TableFixHeaders(getApplicationContext());
            tableView.setAdapter(adapter);

            tableContainer.removeAllViews();
            tableContainer.addView(tableView);

            // Posted so the scroll runs after the table has been laid out. It sums the heights of
            // the rows above the start hour: a start of 09:15 gives hour 9 and y = 9 * 40 *
            // density.
            tableView.post(new Runnable() {
                @Override
                public void run() {
                    // 开始时间
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startTime);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int y = 0;
                    for (int i = 0; i < hour; i++) {
                        y += adapter.getHeight(i);
                    }
                    tableView.scrollTo(0, y);
                }
            });
        }
        tableView.setAdapter(adapter);

        tv_time.setText(ScheduleUtil.formatMonthDay(selectedDate));
    }

    /**
     * The cache is only used when the model holds an entry for selectedDate; otherwise, and when
     * there is no model yet, a new request is sent.
     */
    private void loadSuggestions() {
        if (suggestTimeModel != null && suggestTimeModel.data.get(selectedDate) != null) {
            fillSuggestData(suggestTimeModel, selectedDate);
            setupTable();
        } else {
            requestSuggestions();
        }
    }

    private void requestSuggestions() {
        // The same day-start millis serve as both start and end, so each request asks about the
        // shown day only.
        requestModel.setStartDate(String.valueOf(selectedDate));
        requestModel.setEndDate(String.valueOf(selectedDate));
        List<String> users = new ArrayList<>();
        List<String> departments = new ArrayList<>();
        // Users go into refUsers and groups or departments go into refGroups, each by its string
        // id.
        for (Contact contact : invitedContacts) {
            if (contact.isUser()) {
                users.add(contact.getSId());
            }

            if (contact.isGroup() || contact.isDepart()) {
                departments.add(contact.getSId());
            }
        }
        requestModel.setRefUsers(users);
        requestModel.setRefGroups(departments);

        // With nobody invited, no request is made. The topbar and table are hidden, and the model
        // is cleared so back does not return stale data.
        if (invitedContacts == null || invitedContacts.size() == 0) {
            topbar.setVisibility(View.GONE);
            tableContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            tv_empty.setText(getString(R.string.schedule_no_invite));
            suggestTimeModel = null;
            return;
        }
        showDialog();
        PelvaraRestClient.postResult(this, "schedule/sug", null, SuggestRequestModel.buildPostString(requestModel),
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String requestUrl, JSONObject jsonObject, JSONArray jsonArray, String msg) {

                        // A null model or one without refUsersInfo shows the error text. On
                        // success the views hidden by the empty case are made visible again.
                        suggestTimeModel = SuggestTimeModel.parseResponse(jsonObject);
                        if (suggestTimeModel == null || suggestTimeModel.refUsersInfo == null) {
                            topbar.setVisibility(View.GONE);
                            tableContainer.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            tv_empty.setText(getString(R.string.schedule_error));
                        } else {
                            topbar.setVisibility(View.VISIBLE);
                            tableContainer.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            fillSuggestData(suggestTimeModel, selectedDate);
                            setupTable();
                        }

                        // Reached on both branches, so the dialog opened by showDialog is always
                        // closed when a response arrives.
                        dismissDialog();
                    }
                });
    }

    private void initView() {
        initToolbar();
        setTitle("日程建议时间");
        tv_time.setText(ScheduleUtil.formatMonthDay(selectedDate));
        loadSuggestions();
    }

    @OnClick(R.id.time_left)
    public void clickLeft(View view) {
        // The date stays at a day start because it is only ever shifted by whole
        // ScheduleData.DAY_MILLS steps from startOfDayGmt8.
        selectedDate -= ScheduleData.DAY_MILLS;
        loadSuggestions();
    }

    @OnClick(R.id.time_right)
    public void clickRight(View view) {
        selectedDate += ScheduleData.DAY_MILLS;
        loadSuggestions();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The current user is removed from the list before it is returned. remove matches the
        // contact through equals and changes the list held by this activity.
        Contact meContact = ContactDoc.getInstance().getContact(currentUserId);
        invitedContacts.remove(meContact);
        data.putExtra("invited", (Serializable) invitedContacts);
        if (suggestTimeModel != null) {
            data.putExtra("suggestTimeModel", suggestTimeModel);
        }
        setResult(RESULT_SUGGEST, data);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.suggest_schedule_time_layout);
        ButterKnife.bind(this);
        requestModel = new SuggestRequestModel();
        density = getResources().getDisplayMetrics().density;
        currentUserId = ContactDoc.getCurrentUser().getId();
        Intent data = getIntent();

        // startAt arrives as a millisecond string; it also sets the first scroll position in
        // setupTable.
        startTime = StringUtils.toLong(data.getStringExtra("startAt"));
        //获取开始时间戳作为请求的时间
        selectedDate = ScheduleUtil.startOfDayGmt8(startTime);

        // The caller's list is kept and changed in place by the picker and by onBackPressed.
        invitedContacts = (List<Contact>) data.getSerializableExtra("invited");
        timeLabels = new ArrayList<>();
        int i = 0;
        // i runs from 1 to 24, so row r is labelled (r + 1):00, with 24 shown as "00:00". Row 0
        // reads "01:00", row 22 "23:00" and row 23 "00:00".
        while (i < ROW_COUNT) {
            i++;
            if (i == 24) {
                timeLabels.add(String.format(Locale.getDefault(), "%02d:00", 0));
            } else {
                timeLabels.add(String.format(Locale.getDefault(), "%02d:00", i));
            }
        }

        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.notify:
                // The picker opens with the current invitees already checked.
                ContactBookParam contactBookParam = ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.invited), Contact.extractIds(invitedContacts),
                        new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> selectedIds, int type) {
                                // The list is refilled from the chosen ids. An empty choice
                                // becomes just the current user, so at least one person is always
                                // invited.
                                invitedContacts.clear();
                                //至少有自己
                                if (selectedIds.size() == 0) {
                                    selectedIds.add(currentUserId);
                                }
                                invitedContacts.addAll(ContactDoc.getInstance().getContactsFromCollection(selectedIds));
                                // Calls requestSuggestions directly instead of loadSuggestions,
                                // because the cached model was built for the old invitees.
                                requestSuggestions();
                                return true;
                            }
                        });
                ArrayList<Long> grayIds = new ArrayList<>();
                // The signed-in account's id is passed as selectedGrayIds for the picker.
                grayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
                contactBookParam.selectedGrayIds = grayIds;
                ContactBookActivity.runActivity(this, contactBookParam);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Makes the notify item visible every time the menu is prepared.
        menu.findItem(R.id.notify).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Row and column -1 are the fixed headers. The rest read this activity's fields, which
     * fillSuggestData must have filled before the adapter is set.
     */
    public class SuggestAdapter extends BaseTableAdapter {

        @Override
        public int getRowCount() {
            return ROW_COUNT;
        }

        @Override
        public int getColumnCount() {
            return columnCount;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Type 0 is the top-left corner, 1 a person header, 2 an hour header and 3 a slot
            // cell, matching the four types counted below.
            if (row == -1 && column == -1) {
                return 0;
            }
            if (row == -1) {
                return 1;
            }
            if (column == -1) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view;

            switch (getItemViewType(row, column)) {
                case 0:
                    view = createCornerView(convertView, parent);
                    break;
                case 1:
                    view = createColumnHeaderView(column, convertView, parent);
                    break;
                case 2:
                    view = createRowHeaderView(row, convertView, parent);
                    break;
                case 3:
                    view = createCellView(row, column, convertView, parent);
                    break;
                default:
                    throw new IllegalStateException("wtf");
            }
            return view;
        }

        @Override
        public int getHeight(int row) {
            // Every row has the same 40dp height, which the scroll in setupTable relies on when it
            // sums heights.
            return (int) (40 * density);
        }

        @Override
        public int getWidth(int column) {
            // Column -1 is the hour label column, at 64dp; each person column is 50dp.
            return column == -1 ? (int) (64 * density) : (int) (50 * density);
        }

        private View createCornerView(View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The corner view is inflated once and then reused from convertView as it is.
                view = getLayoutInflater().inflate(R.layout.suggedt_table_first_header, parent, false);
            }
            return view;
        }

        private View createColumnHeaderView(int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.suggedt_table_h_header, parent, false);
            }
            TextView tv = view.findViewById(R.id.name);
            tv.setText(userNames.get(column));

            return view;
        }

        private View createRowHeaderView(int hour, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.suggedt_table_v_header, parent, false);
            }
            TextView tv = view.findViewById(R.id.time);
            tv.setText(timeLabels.get(hour));
            return view;
        }

        /**
         * The layout root must be a SuggestView, because the cast below has no check. It receives
         * that person's twelve slot codes for the hour.
         */
        private View createCellView(int hour, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.suggedt_table_body, parent, false);
            }
            ((SuggestView) view).setData(suggestGrid[hour][column]);

            return view;
        }
    }
}
