/*
 * Search screen for one result type, chosen by the searchType extra. onCreate builds the avatar
 * display options, sets the layout and calls initViews, which wires the keyword box, the filter
 * panel (contacts picked in ContactBookFilterChooseActivity, start and end dates from the picker)
 * and the pull-up list. A search starts from the search button, from a searchKey extra, or from
 * InitialLoadRunnable. Further pages load on pull-up: buildParams uses listData.size() as the
 * offset, and SearchByTypeApi is run through PelvaraRestClient with SearchResponseHandler
 * receiving the result. listData is shared with the adapter, so results added to it appear in the
 * list.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.net.SearchByTypeApi;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.MyDateAndTimePicker;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase.Mode;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchByTypeActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener<ListView> {

    protected EditText searchInput;
    protected ListView listView;
    protected SearchByTypeActivity$SearchByTypeAdapter adapter;
    protected List<SearchResultGroupModel.Elements> listData;
    /**
     * Read from the intent, with -1 when absent. It picks the title, the adapter layout and the
     * "type" parameter.
     */
    protected int searchType;
    protected ImageView confirmButton;
    protected TextView filterToggle, selectedContactsView;
    protected View filterPanel, contactsFilter, dismissArea, timePickerContainer;
    protected EditText startTimeInput, endTimeInput;
    protected Button resetButton, searchButton;
    protected MyDateAndTimePicker dateTimePicker;
    /**
     * Filter dates in milliseconds; 0 means unset. buildParams, hasFilters and the pull-up check
     * all treat 0 that way.
     */
    protected long startTime, endTime;
    protected TextView cancelButton;
    /**
     * selectedContacts and selectedContactIds move together: onActivityResult replaces both and
     * reset clears both.
     */
    protected ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
    protected ArrayList<String> selectedContactIds = new ArrayList<String>();
    protected TextView titleView;

    protected ImageView backTopView;

    protected PullToRefreshBase<ListView> refreshLayout;

    protected Handler handler = new Handler();
    /**
     * The running search; the search button cancels it before starting a new one.
     */
    SearchTask searchTask;

    /**
     * Starts without a result and without a keyword, so initViews schedules InitialLoadRunnable.
     */
    public static void launch(Context mContext, int searchType) {
        Intent intent = new Intent(mContext, SearchByTypeActivity.class);
        intent.putExtra("searchType", searchType);
        mContext.startActivity(intent);
    }

    /**
     * With searchKey set, initViews puts the key in the box and searches at once.
     */
    public static Intent createIntent(Context mContext, int searchType, String searchKey) {
        Intent intent = new Intent(mContext, SearchByTypeActivity.class);
        intent.putExtra("searchType", searchType);
        intent.putExtra("searchKey", searchKey);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Avatar options: circular, with a stub and empty-URI image, cached in memory and on disc,
        // decoded as RGB_565. They are built before initViews because the adapter reads
        // activity.displayOptions when binding rows.
        BitmapDisplayerImpl displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE, 400);
        displayer.setRoundPixels(10);
        displayOptions = new DisplayImageOptions.Builder().displayer(displayer).showStubImage(2130838353).showImageForEmptyUri(2130838353).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setContentView(2130903438);
        initViews();
        enableHideKeyboardOnTouch();
    }

    protected void initViews() {
        backTopView = findViewById(R.id.back_top);
        backTopView.setOnClickListener(this);
        titleView = findViewById(R.id.module_title);

        // With no extra, searchType stays -1, the title is left unchanged and no layout branch in
        // the adapter matches.
        searchType = getIntent().getIntExtra("searchType", -1);
        if (searchType != -1) {
            String module_strId = "";

            switch (searchType) {
                case 1:
                    module_strId = getResources().getString(2131231698);
                    break;
                case 2:
                    module_strId = getResources().getString(2131231562);
                    break;
                case 3:
                    module_strId = getResources().getString(2131231876);
                    break;
                case 4:
                    module_strId = getResources().getString(2131230813);
                    break;
                case 5:
                    module_strId = getResources().getString(2131231193);
                    break;
                case 6:
                    module_strId = getResources().getString(2131230977);
                    break;
                case 7:
                    module_strId = getResources().getString(2131230823);
                    break;
            }
            titleView.setText(module_strId);
        }
        searchInput = findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(new SearchActionListener(this));
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        filterPanel = findViewById(R.id.filter_panel);
        contactsFilter = findViewById(R.id.contacts_filter);
        filterToggle = findViewById(R.id.filter_toggle);
        selectedContactsView = findViewById(R.id.selected_contacts);
        startTimeInput = findViewById(R.id.start_time_input);
        endTimeInput = findViewById(R.id.end_time_input);
        resetButton = findViewById(R.id.reset_button);
        searchButton = findViewById(R.id.search_button);
        dismissArea = findViewById(R.id.dismiss_area);

        // One watcher is shared by the three filter fields, so a change to the contacts text or
        // either date reaches the same handler.
        SearchTextWatcher watcher = new SearchTextWatcher(this);
        selectedContactsView.addTextChangedListener(watcher);
        startTimeInput.addTextChangedListener(watcher);
        endTimeInput.addTextChangedListener(watcher);
        searchInput.addTextChangedListener(new SearchInputWatcher(this));

        filterPanel.setOnTouchListener(new FilterPanelTouchListener(this));
        dismissArea.setOnTouchListener(new DismissTouchListener(this));

        contactsFilter.setOnClickListener(this);
        filterToggle.setOnClickListener(this);
        startTimeInput.setOnClickListener(this);
        endTimeInput.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        timePickerContainer = findViewById(R.id.time_picker_container);
        dateTimePicker = findViewById(R.id.date_time_picker);
        dateTimePicker.hideHours();
        dateTimePicker.hideMints();

        // Created here and handed to the adapter, so the adapter and the search results share this
        // list.
        listData = new ArrayList<SearchResultGroupModel.Elements>();
        refreshLayout = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        // Only pull-up is enabled; it loads the next page, and onPullDownToRefresh stays empty.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        refreshLayout.setLoadingDrawable(getResources().getDrawable(2130838460));
        refreshLayout.setOnRefreshListener(this);
        listView = refreshLayout.getRefreshableView();
        adapter = new SearchByTypeActivity$SearchByTypeAdapter(this, this, listData);
        listView.setAdapter(adapter);

        // A given key is placed in the box with the cursor at its end, then searched straight
        // away. Otherwise InitialLoadRunnable runs 200 ms later.
        if (getIntent().hasExtra("searchKey")) {
            String key = getIntent().getStringExtra("searchKey");
            searchInput.setText(key);
            searchInput.setSelection(key.length());
            searchTask = new SearchTask(this);
            searchTask.execute();
        } else {
            handler.postDelayed(new InitialLoadRunnable(this), 200);
        }

        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setOnTouchListener(new ListTouchListener(this));
    }

    /**
     * Builds the request map, e.g. keyword " plan ", offset "15", type 2 and only a start time
     * give query=plan, offset=15, limit=15, type=2, start=<startTime>. An empty keyword leaves out
     * query, and unset filters are left out too.
     */
    protected final HashMap<String, Object> buildParams(String offset) {
        final String searchKey = searchInput.getText().toString().trim();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("query", searchKey);
        }
        params.put("offset", offset);
        // The page size is fixed at 15, so each pull-up asks for 15 more rows.
        params.put("limit", "15");
        params.put("type", String.valueOf(searchType));
        // Example: endTime 1000 is sent as end 1000 + 86,400,000 = 86,401,000.
        if (startTime > 0)
            params.put("start", String.valueOf(startTime));
        // one day later, so the end day itself is included
        if (endTime > 0)
            params.put("end", String.valueOf(endTime + 24 * 3600 * 1000));
        // fromIds carries the list of contact ids itself, not a joined string.
        if (selectedContactIds.size() > 0)
            params.put("fromIds", selectedContactIds);
        return params;
    }

    /**
     * Request 4000 is the contacts filter. The returned list replaces the selection, the ids are
     * rebuilt from it, and the joined names set on selectedContactsView trigger the shared text
     * watcher.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4000 && data != null && data.getExtras() != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            ArrayList<String> ids = new ArrayList<String>();
            for (ContactsModel model : selectedContacts) {
                ids.add(model.getContactId());
            }
            selectedContactIds = ids;

            selectedContactsView.setText(joinContactNames(selectedContacts));
        }
    }

    /**
     * Joins up to four names with 、. With more than four, the fourth name is added followed by 等
     * and the rest are dropped. Examples: three names give "A、B、C", five give "A、B、C、D等", none
     * gives "".
     */
    private static String joinContactNames(final ArrayList<ContactsModel> models) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < models.size(); i++) {
            if (i > 2 && models.size() > 4) {
                sb.append(models.get(i).getFullname());
                sb.append("等");
                break;
            }
            if (i <= 2 && i != models.size() - 1) {
                sb.append(models.get(i).getFullname());
                sb.append("、");
            } else if (i == models.size() - 1) {
                sb.append(models.get(i).getFullname());
            }
        }
        return sb.toString();
    }

    protected void hideTimeWheel(View v) {
        findViewById(R.id.time_picker_container).setVisibility(View.GONE);
    }

    @Override
    public final void onPullDownToRefresh() {
    }

    @Override
    public final void onPullUpToRefresh() {
        // Paging needs a keyword or at least one filter. Otherwise a toast is shown and
        // onRefreshComplete ends the pull indicator so it does not stay spinning.
        boolean canSearch = !TextUtils.isEmpty(searchInput.getText().toString().trim())
                || selectedContactIds.size() != 0 || startTime != 0L || endTime != 0L;
        if (!canSearch) {
            Toast.makeText(this, 2131231274, Toast.LENGTH_SHORT).show();
            refreshLayout.onRefreshComplete();
        } else {
            // The offset is the number of rows already loaded, e.g. 30 rows give offset "30" and
            // the next 15 results.
            HashMap<String, Object> params = buildParams(String.valueOf(listData.size()));
            SearchByTypeApi api = new SearchByTypeApi(params);
            new PelvaraHttpResponseHandler(this, api, new SearchResponseHandler(this));
            PelvaraRestClient.execute(api);
        }
    }

    /**
     * The same test as the pull-up check, without the keyword.
     */
    protected final boolean hasFilters() {
        return selectedContactIds.size() != 0 || startTime != 0L || endTime != 0L;
    }

    /**
     * Example: "a <em>b</em>" becomes a <font color="#2888E5">b</font>, which Html.fromHtml
     * renders in that colour.
     */
    protected static String highlightKeywords(final String input) {
        return input.replace("<em>", "<font color=\"#2888E5\">").replace("</em>", "</font>");
    }

    @Override
    public void onClick(View view) {
        // Every branch falls through to hideKeyboard after the switch.
        switch (view.getId()) {
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.back_top:
                listView.smoothScrollToPosition(0);
                break;
            case R.id.confirm:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.filter_toggle:
                filterPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.contacts_filter:
                Intent intent = new Intent(this, ContactBookFilterChooseActivity.class);
                intent.putExtra("type", 17);
                intent.putExtra("selectedContacts", selectedContacts);
                startActivityForResult(intent, 4000);
                break;
            case R.id.start_time_input:
                showTimePicker();
                // The old listener is removed before setDateTime so that setting the initial value
                // does not notify the listener left by the other date field.
                dateTimePicker.setOnDateTimeChangeListener(null);
                if (startTime > 0L) {
                    dateTimePicker.setDateTime(startTime);
                    startTimeInput.setText(ScreenTextUtils.formatTimestamp(String.valueOf(startTime)));
                } else {
                    // With no start time the picker and field show the current time, but startTime
                    // itself is not changed here.
                    dateTimePicker.setDateTime(System.currentTimeMillis());
                    startTimeInput.setText(ScreenTextUtils.formatTimestamp(String.valueOf(System.currentTimeMillis())));
                }

                dateTimePicker.setOnDateTimeChangeListener(new StartTimeChangeListener(this));
                // Tapping the picker container confirms the start date; the end branch installs
                // its own confirm listener the same way.
                timePickerContainer.setOnClickListener(new StartTimeConfirmListener(this));
                break;
            case R.id.end_time_input:
                showTimePicker();
                dateTimePicker.setOnDateTimeChangeListener(null);
                if (endTime > 0L) {
                    dateTimePicker.setDateTime(endTime);
                    endTimeInput.setText(ScreenTextUtils.formatTimestamp(String.valueOf(endTime)));
                } else {
                    dateTimePicker.setDateTime(System.currentTimeMillis());
                    endTimeInput.setText(ScreenTextUtils.formatTimestamp(String.valueOf(System.currentTimeMillis())));
                }

                dateTimePicker.setOnDateTimeChangeListener(new EndTimeChangeListener(this));
                timePickerContainer.setOnClickListener(new EndTimeConfirmListener(this));
                break;
            case R.id.reset_button:
                // Reset only clears the filters and their fields; it does not run a new search.
                selectedContacts.clear();
                selectedContactIds.clear();
                selectedContactsView.setText("");
                startTime = 0L;
                startTimeInput.setText("");
                endTime = 0L;
                endTimeInput.setText("");
                break;
            case R.id.search_button:
                filterPanel.setVisibility(View.GONE);
                // The previous task is cancelled before a new one is made, so only the latest
                // search stays active.
                if (searchTask != null && !searchTask.isCancelled())
                    searchTask.cancel(true);
                searchTask = new SearchTask(this);
                searchTask.execute();
                break;
        }
        hideKeyboard(view);
    }

    @Override
    public void finish() {
        super.finish();
        if (skipExitAnim) {
            super.overridePendingTransition(0, 2130968642);
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(0, 2130968642);
    }

    private void showTimePicker() {
        findViewById(R.id.time_picker_container).setVisibility(View.VISIBLE);
    }

}
