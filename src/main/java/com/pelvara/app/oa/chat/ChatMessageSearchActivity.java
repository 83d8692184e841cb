/*
 * Searches the messages of one chat on the server and lists the matches, with optional filters for
 * a single sender and for a start and end day. navChatMessageSearchActivity opens the activity and
 * puts the chat id, type, name and group flag into the intent, which onCreate reads before it
 * builds the views and adapters. Each text change in the search box calls search, which fills the
 * shared queryParams map and replaces the list with the first page of results. Pull-up then calls
 * loadSearchPage, which reuses the same map and appends further pages at loadOffset. The filter
 * panel writes selectedUserIds, startTime and endTime, and fillQueryParams reads them on the next
 * request.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.ChatMessageSearchModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;
import com.pelvara.design.widget.refreshable.RefreshableListView;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.GroupObj;
import com.lanritor.contact.OnContactBookChanged;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天消息搜索
 */
public class ChatMessageSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * Intent extra keys that navChatMessageSearchActivity writes and onCreate reads back. onCreate
     * checks each key with hasExtra first, so a missing extra leaves its field at the default.
     */
    public static final String INTENT_TARGET_ID = "_intent_target_id";
    public static final String INTENT_TYPE = "_intent_type";
    public static final String INTNET_IS_GROUP = "_intent_is_group";
    public static final String INTENT_NAME = "_intent_name";
    private RefreshableListView listView;
    private View waitingBar;
    private View emptyView;
    private ClearEditText searchEditText;
    /**
     * Adapter over messages. It is the list's adapter from initData until the first non-empty
     * search result replaces it with searchAdapter.
     */
    private ChatDetailAdapter detailAdapter;
    /**
     * Adapter over searchResults. It receives the chat id, name and group flag when it is created,
     * so those fields must be set before initData runs.
     */
    private ChatMessageSearchAdapter searchAdapter;
    private String chatTargetId;
    private String chatType;
    //是否是群
    private boolean isGroup;
    //单聊名字
    private String chatName;
    /**
     * Text of the latest search, kept so that pull-up paging queries the same keyword.
     */
    private String keyword;
    /**
     * Offset of the next page, as a string. Each response sets it to the number of results held so
     * far; for example, after two full pages of 20 it is "40".
     */
    private String loadOffset;
    private List<ChatMessage> messages = new ArrayList<>();
    private List<ChatMessageSearchModel.Elements> searchResults = new ArrayList<>();
    /**
     * Request parameter map reused for every request; fillQueryParams clears and refills it each
     * time.
     */
    private HashMap<String, String> queryParams = new HashMap<>();
    private LinearLayout filterLayout;
    private TextView filterSwitch;
    private TextView filterUserText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView filterButton;
    /**
     * Filter bounds in epoch milliseconds. A value of 0 means no bound, and fillQueryParams sends
     * a bound only when it is above 0.
     */
    private long startTime;
    private long endTime;
    /**
     * Years of the last confirmed start and end dates, defaulting to the current year. The pickers
     * compute their year range from these.
     */
    int startYear = Calendar.getInstance().get(Calendar.YEAR);
    int endYear = Calendar.getInstance().get(Calendar.YEAR);

    //筛选条件：发送人的user id
    private List<Long> selectedUserIds = new ArrayList<>();

    /**
     * Runs on the main looper and holds the activity only weakly. The delayed keyboard toggle and
     * message type 1 go through it.
     */
    private ChatMessageSearchActivity.ChatHandler handler = new ChatMessageSearchActivity.ChatHandler(this);

    /**
     * Shows the list and hides the empty placeholder; showEmptyView does the reverse.
     */
    private void hideEmptyView() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void initData() {
        // Built over the messages list, which is empty at this point.
        detailAdapter = new ChatDetailAdapter(this, null, messages, false, true);
        detailAdapter.targetId = chatTargetId;
        searchAdapter = new ChatMessageSearchAdapter(this, searchResults, chatTargetId, chatName, isGroup);
        // The detail adapter is shown first. search swaps in searchAdapter only after a search
        // returns results.
        listView.setAdapter(detailAdapter);
    }

    private void initView() {
        listView = findViewById(R.id.pull_refresh_list);
        // Pulling stays off until a search returns results, so no page load can start before
        // keyword and loadOffset are set.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        waitingBar = findViewById(R.id.search_waiting_bar);
        emptyView = findViewById(R.id.empty_view);
        searchEditText = findViewById(R.id.search_view);
        filterLayout = findViewById(R.id.filter_layout);
        filterSwitch = findViewById(R.id.filter_switch);
        filterUserText = findViewById(R.id.filter_user_et);
        startTimeText = findViewById(R.id.start_time_et);
        endTimeText = findViewById(R.id.end_time_et);
        filterButton = findViewById(R.id.filter_btn);

        // onClick handles every filter click by checking the view id. Tapping filterLayout itself
        // closes the panel.
        filterLayout.setOnClickListener(this);
        filterSwitch.setOnClickListener(this);
        findViewById(R.id.filter_by_user_btn).setOnClickListener(this);
        findViewById(R.id.start_time_layaout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
        findViewById(R.id.filter_clear_btn).setOnClickListener(this);
        filterButton.setOnClickListener(this);


        listView.setOnRefreshListener(this);
        searchEditText.requestFocus();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Starts a new search on every edit, including when the text is cleared, so each
                // keystroke sends a request with the current text as the query.
                String content = s.toString();
                search(content);
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the keyboard's search action; searching already happens as the text
                // changes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the list is touched. Returning false passes the touch on
                // to the list, so scrolling still works.
                hideKeyboard(listView);
                return false;
            }
        });

        // Toggles the soft keyboard after 100 ms, once the focus request above has been made.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleSoftInput();
            }
        }, 100);
    }

    /**
     * 拼接请求参数
     */
    private void fillQueryParams(String offset) {
        // Clearing first removes any start, end or fromId left from an earlier request whose
        // filters have since been cleared.
        queryParams.clear();
        queryParams.put("query", keyword);
        queryParams.put("type", chatType);
        queryParams.put("targetId", chatTargetId);
        queryParams.put("offset", offset);
        // A page holds at most 20 results. loadOffset advances by the number of results already
        // received.
        queryParams.put("limit", "20");
        if (startTime > 0) {
            queryParams.put("start", "" + startTime);
        }
        if (endTime > 0) {
            queryParams.put("end", "" + endTime);
        }
        // The sender filter is sent only when exactly one user is selected, and the contact picker
        // callback rejects any other count.
        if (selectedUserIds.size() == 1) {
            queryParams.put("fromId", "" + String.valueOf(selectedUserIds.get(0)));
        }

    }

    /**
     * Fetches the next page on pull-up and appends it to searchResults. The keyword parameter is
     * final, so the callback highlights the text the page was requested with.
     */
    private void loadSearchPage(final String keyword, String offset) {
        fillQueryParams(offset);
        BaseRequest request = PelvaraRestClient.get("searchmsg");
        // The request is tagged with this activity, so cancelRequests(this) in search can cancel a
        // page load that is still running before a new search replaces the results.
        request.tag(this);
        GetRequest getRequest = (GetRequest) request;
        getRequest.params(queryParams);
        getRequest.execute(new WbgResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
            @Override
            public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
                ChatMessageSearchModel searchModel = response.data;
                // When there is no data, nothing is appended and loadOffset stays the same, so the
                // next pull-up requests the same offset again.
                if (searchModel == null) {
                    return;
                }
                searchResults.addAll(searchModel.elements);
                loadOffset = String.valueOf(searchResults.size());
                searchAdapter.setKeyword(keyword);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                // Stops the pull-up refresh indicator when the request finishes.
                listView.onRefreshComplete();
            }
        });

    }


    private void search(final String searchText) {
        //重新搜索前取消之前的网络请求
        PelvaraRestClient.cancelRequests(this);
        // Saved so that later pull-up pages, which read keyword and loadOffset, continue this
        // search.
        keyword = searchText;
        waitingBar.setVisibility(View.VISIBLE);
        // A new search always starts at offset 0 with whatever filters are set at that moment.
        fillQueryParams(0 + "");
        PelvaraRestClient.getWithAbsCallback(this, "searchmsg", queryParams, new WbgResponseCallback<WbgResponse<ChatMessageSearchModel>>() {
            @Override
            public void onSuccess(WbgResponse<ChatMessageSearchModel> response) {
                // Old results are cleared only when the new response arrives, so the previous list
                // stays visible while the request runs.
                searchResults.clear();
                waitingBar.setVisibility(View.GONE);
                if (response.data != null) {
                    searchResults.addAll(response.data.elements);
                }
                // The next page's offset is the count just received, for example 20 after a full
                // first page.
                loadOffset = String.valueOf(searchResults.size());
                if (searchResults.size() > 0) {
                    hideEmptyView();
                    searchAdapter.setKeyword(keyword);
                    // numFound is parsed with StringUtils.toInt and stored as mnTotalCount. This
                    // branch runs only when results are non-empty, which means data was present.
                    searchAdapter.mnTotalCount = StringUtils.toInt(response.data.numFound);
                    // The adapter switch and pull-up mode are set here, so paging becomes possible
                    // only after at least one match.
                    listView.setAdapter(searchAdapter);
                    listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                } else {
                    // On an empty response the list is hidden, and the previous adapter and pull
                    // mode stay as they were.
                    showEmptyView();
                }
            }

            @Override
            public void onFinish() {
                // Hides the progress bar when the request finishes.
                waitingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 跳转入口
     */
    public static void navChatMessageSearchActivity(Context context, String chatTargetId, String chatType, String chatName, boolean isGroup) {
        // The search query needs both the chat id and the type. If either is empty, a short toast
        // is shown and the activity is not started.
        if (TextUtils.isEmpty(chatTargetId) || TextUtils.isEmpty(chatType)) {
            Toast.makeText(context, "暂无聊天记录~", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, ChatMessageSearchActivity.class);
        intent.putExtra(INTENT_TARGET_ID, chatTargetId);
        intent.putExtra(INTENT_TYPE, chatType);
        intent.putExtra(INTNET_IS_GROUP, isGroup);
        intent.putExtra(INTENT_NAME, chatName);
        context.startActivity(intent);
    }

    /**
     * 显示无搜索结果
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 更新筛选按钮及区域的样式
     */
    protected void updateFilterStyle(boolean hasFilterParams) {
        // Without filters, the switch uses the no-params style and the apply button uses the
        // disabled background. With any filter, both use their active styles. The button keeps its
        // click listener in both cases; only its background changes.
        if (!hasFilterParams) {
            filterSwitch.setBackgroundResource(R.drawable.filter_btn_no_params_selector);
            filterButton.setBackgroundResource(R.drawable.approval_button_blue_disable);
            filterSwitch.setTextColor(getResources().getColorStateList(R.color.color_white));
        } else {
            filterSwitch.setBackgroundResource(R.drawable.filter_btn_have_params_selector);
            filterButton.setBackgroundResource(R.drawable.aproval_button_blue_bg);
            filterSwitch.setTextColor(getResources().getColorStateList(R.color.filter_text_have_color_selector));
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click and captured by the picker callbacks below. When a chosen date is
        // rejected, they reset the year field to this value.
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (v.getId() == R.id.filter_switch) {
            filterLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.filter_by_user_btn) {
            // The picker accepts exactly one user. onSelect returns false for any other count; on
            // success it replaces the previous selection and updates the filter styling.
            ContactBookParam contactBookParam = ContactBookParam.buildSingleUserSelectParam("选择员工", new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> selectedIds, int selectCount) {
                    if (selectedIds.size() != 1) {
                        return false;
                    }
                    selectedUserIds.clear();
                    selectedUserIds.addAll(selectedIds);
                    filterUserText.setText(Contact.buildIdsString(selectedUserIds));
                    updateFilterStyle(hasFilterParams());
                    return true;
                }
            });
            contactBookParam.bGlobalSearch = false;
            // Passes the current selection to the picker.
            contactBookParam.selectedIds = selectedUserIds;
            // In a group chat the choices are the group's members. In a one-to-one chat they are
            // the chat partner and the current account's own contact.
            if (isGroup) {
                GroupObj group = GroupObj.fromGroupId(chatTargetId);
                ArrayList<Long> members = group.getMembers();
                contactBookParam.sourceItems = ContactDoc.getInstance().getContactsFromCollection(members);
            } else {
                Contact targetContact = ContactDoc.getInstance().getContact(StringUtils.toLong(chatTargetId));
                Contact mineContact = ContactDoc.getInstance().getContact(StringUtils.toLong(Account.getInstance().getUserId()));
                contactBookParam.sourceItems = new ArrayList<>();
                contactBookParam.sourceItems.add(targetContact);
                contactBookParam.sourceItems.add(mineContact);
            }
            PelvaraAgent.trackEvent("M10599");
            ContactBookActivity.runActivity(this, contactBookParam);
        } else if (v.getId() == R.id.start_time_layaout) {
            PelvaraAgent.trackEvent("M10600");
            // If there is no start bound, opening the picker sets it to the current time straight
            // away, so the filter counts as set even if no date is then chosen.
            if (startTime > 0) {
                startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
            } else {
                startTime = System.currentTimeMillis();
                startTimeText.setText(DateUtils.formatDate(String.valueOf(System.currentTimeMillis())));
            }
            final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
            builder.addFlags(7);
            builder.setTime(startTime);
            // The second argument is the number of years between the current year and the last
            // confirmed start. It stays 0 until a start in an earlier year is confirmed.
            builder.setYearRange(currentYear - 2000, currentYear - startYear);
            builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                @Override
                public void onDateSet(int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                    // A start bound is stored as 00:00:00 of the chosen day.
                    startTime = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
                    startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));

                }
            });
            builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                        @Override
                        public void onClick(View v, int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                            hideKeyboard(v);
                            // A start later than a set end is rejected: a toast is shown and the
                            // start is cleared. Otherwise the chosen year becomes startYear.
                            if (startTime > endTime && endTime > 0) {
                                Toast.makeText(ChatMessageSearchActivity.this, R.string.start_time_error, Toast.LENGTH_SHORT).show();
                                startTimeText.setText("");
                                startTime = 0;
                                startYear = currentYear;
                            } else {
                                startYear = year;
                            }

                        }
                    });
            builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                    // The negative button also applies the chosen date. It clears the date without
                    // a toast if it falls after a set end, and it does not update startYear on
                    // success.
                    startTime = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
                    startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
                    if (startTime > endTime && endTime > 0) {
                        startTimeText.setText("");
                        startTime = 0;
                        startYear = currentYear;
                    }
                }
            });
            builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
                @Override
                public void onCancel(DialogInterface dialog, int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                    // Cancelling also keeps the chosen date and applies the same end check as the
                    // positive button, but without the toast.
                    startTime = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 0, 0, 0);
                    startTimeText.setText(DateUtils.formatDate(String.valueOf(startTime)));
                    if (startTime > endTime && endTime > 0) {
                        startTimeText.setText("");
                        startTime = 0;
                        startYear = currentYear;
                    } else {
                        startYear = year;
                    }
                }
            });
            builder.create().show();
        } else if (v.getId() == R.id.end_time_layout) {
            PelvaraAgent.trackEvent("M10600");
            if (endTime > 0) {
                endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
            } else {
                // As with the start, if there is no end bound, opening the picker sets it to the
                // current time straight away.
                endTime = System.currentTimeMillis();
                endTimeText.setText(DateUtils.formatDate(String.valueOf(System.currentTimeMillis())));
            }
            final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
            builder.addFlags(7);
            builder.setTime(endTime);
            builder.setYearRange(currentYear - 2000, currentYear - endYear);
            builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                @Override
                public void onDateSet(int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                    // An end bound is stored as 23:59:59 of the chosen day, so choosing the same
                    // day for start and end covers that whole day.
                    endTime = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 23, 59, 59);
                    endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
                }
            });
            builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                        @Override
                        public void onClick(View v, int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                            hideKeyboard(v);
                            // Rejects an end earlier than the start. If no start is set, startTime
                            // is 0 and no end can fail this check.
                            if (startTime > endTime) {
                                Toast.makeText(ChatMessageSearchActivity.this, R.string.end_time_error, Toast.LENGTH_SHORT).show();
                                endTimeText.setText("");

                                endTime = 0;
                                endYear = currentYear;
                            } else {
                                endYear = year;
                            }
                        }
                    });
            builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                @Override
                public void onClick(View v, int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                    // The negative button applies the chosen date without comparing it to the
                    // start.
                    endTime = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 23, 59, 59);
                    endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
                }
            });
            builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
                @Override
                public void onCancel(DialogInterface dialog, int year, int month, int dayOfMonth, int hour, int minute, int second, int holidayFlag) {
                    // Cancelling keeps the chosen date but clears it if it falls before the start.
                    endTime = TimePickerDialog.toTimeInMillis(year, month, dayOfMonth, 23, 59, 59);
                    endTimeText.setText(DateUtils.formatDate(String.valueOf(endTime)));
                    if (startTime > endTime) {
                        endTimeText.setText(null);
                        endTime = 0;
                        endYear = currentYear;
                    } else {
                        endYear = year;
                    }
                }
            });
            builder.create().show();
        }
        //搜索
        else if (v.getId() == R.id.filter_btn) {
            // Closes the panel and searches again with the current text so the new filters take
            // effect.
            filterLayout.setVisibility(View.GONE);
            //请求查询
            PelvaraRestClient.cancelRequests(this);
            search(searchEditText.getText().toString());
        } else if (v.getId() == R.id.filter_clear_btn) {
            // Clears all three filters and resets the picker years. The current results stay on
            // screen until the next search.
            selectedUserIds.clear();
            filterUserText.setText("");
            startTime = 0;
            startTimeText.setText("");
            endTime = 0;
            endTimeText.setText("");
            startYear = Calendar.getInstance().get(Calendar.YEAR);
            endYear = Calendar.getInstance().get(Calendar.YEAR);
        } else if (v.getId() == R.id.filter_layout) {
            //关闭筛选
            filterLayout.setVisibility(View.GONE);
        }
        // Runs after every click, so the switch and apply button match the current filters,
        // including a bound set the moment a picker opens.
        updateFilterStyle(hasFilterParams());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatmessage_search_layout);
        // The extras are read before initView and initData, because initData passes chatTargetId,
        // chatName and isGroup to the adapters.
        if (getIntent().hasExtra(INTENT_TARGET_ID)) {
            chatTargetId = getIntent().getStringExtra(INTENT_TARGET_ID);
        }
        if (getIntent().hasExtra(INTENT_TYPE)) {
            chatType = getIntent().getStringExtra(INTENT_TYPE);
        }
        if (getIntent().hasExtra(INTNET_IS_GROUP)) {
            isGroup = getIntent().getBooleanExtra(INTNET_IS_GROUP, false);
        }
        if (getIntent().hasExtra(INTENT_NAME)) {
            chatName = getIntent().getStringExtra(INTENT_NAME);
        }
        initToolbar();
        // initView must run before initData, because initData sets the adapter on the list that
        // initView finds.
        initView();
        initData();
        enableKeyboardAutoHide();
        // Registers for contact book change events; onDestroy unregisters before the activity is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(final OnContactBookChanged event) {
        // Redraws the detail rows when the contact book changes. Only detailAdapter is notified;
        // searchAdapter is not.
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both pull directions load the next page at loadOffset, but the code here only ever
        // enables pull-up.
        loadSearchPage(keyword, loadOffset);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadSearchPage(keyword, loadOffset);
    }

    protected boolean hasFilterParams() {
        // Any sender selection or either time bound counts as a filter.
        return selectedUserIds.size() != 0 || startTime != 0 || endTime != 0;
    }

    /**
     * Static, with a weak reference to the activity, so queued messages do not keep a destroyed
     * activity in memory.
     */
    static class ChatHandler extends Handler {
        private WeakReference<ChatMessageSearchActivity> activityRef;

        public ChatHandler(ChatMessageSearchActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been garbage-collected are ignored.
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Type 1 carries a list of ChatMessage under the bundle key "_bundle_message".
                    // The list is inserted at the front of messages, the adapter is refreshed, and
                    // the list scrolls to its last item.
                    ArrayList<ChatMessage> chatMessages = (ArrayList<ChatMessage>) msg.getData().get("_bundle_message");
                    if (chatMessages != null) {
                        activityRef.get().messages.addAll(0, chatMessages);
                    }
                    activityRef.get().detailAdapter.notifyDataSetChanged();
                    ListView actualListView = activityRef.get().listView.getRefreshableView();
                    actualListView.setSelection(activityRef.get().messages.size() - 1);
                    break;
            }
        }
    }
}
