/*
 * Lets the user type a keyword, searches points of interest with the Baidu PoiSearch SDK, lists
 * them and returns the tapped one. Typing schedules a delayed search through searchHandler, while
 * the IME search key and load-more call searchByKeyword directly. That method runs a city search
 * in currentPoi.city and, when a city page comes back empty, falls back to searchNearby around
 * currentPoi's coordinates. Both searches append filtered results to the shared poiList and keep
 * one in-flight request in activeSearch, so a newer search wins over an older callback. The chosen
 * item is posted as a PoiSelectedEvent and also set as the activity result before finishing.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.app.oa.outdoor.other.event.PoiSelectedEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.calrovel.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤通道: 地址选择
 */
public class SelectChatPoiSearchActivity extends BaseActivity implements View.OnClickListener,
        CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener, TextView.OnEditorActionListener {
    /**
     * Radius for the nearby fallback search: 5 * 1000 = 5000.
     */
    public static final int SEARCH_RADIUS = 5 * 1000;
    /**
     * Request code for the permission request in onCreate, matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_LOCATION = 17;
    /**
     * Result code set together with the "data_poi" extra, both on item click and on the OK menu
     * item.
     */
    public static final int RESULT_CODE_SEARCH_LOCATION = 107;

    @BindView(R.id.empty_view)
    View mViewEmpty;

    @BindView(R.id.edit_text_search)
    EditText mEdtSearch;

    @BindView(R.id.search_result)
    TextView mTxtSearchResult;

    @BindView(R.id.poi_list)
    RecyclerView mRclPoiList;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    /**
     * Backing list shared with PoiListAdapter, so item clicks index into it by position. A new
     * keyword clears it and both search callbacks append to it, so load-more pages accumulate.
     */
    private List<PoiData> poiList;

    /**
     * Launch location read from "_current_poi". Its city drives the city search and its latitude
     * and longitude drive the nearby search, so it must be present when a search runs.
     */
    private PoiData currentPoi;
    /**
     * Value returned by the OK menu item. The first text change sets it to an empty PoiData, and
     * an item click replaces it with the tapped entry.
     */
    private PoiData selectedPoi;
    /**
     * The only search whose results are accepted. Each new search destroys and replaces it, and
     * each callback compares its own PoiSearch against it to drop stale results.
     */
    private PoiSearch activeSearch;
    /**
     * Next city page to request. It is reset to 0 together with the list and becomes requestedPage
     * + 1 only when a city page comes back non-empty; nearby results leave it unchanged.
     */
    private int cityPageNum;
    /**
     * While true, every text change schedules a search; when false, one change is ignored and the
     * flag goes back to true.
     */
    private boolean skipNextSearch = true;

    /**
     * Created on the activity's thread, so the delayed message runs searchByKeyword on the main
     * thread, where the views and poiList are touched.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the trimmed text captured when the message was queued, not the text at
            // delivery time.
            searchByKeyword((String) msg.obj);
        }
    };

    private void cancelPendingSearch() {
        // Drops a delayed search still waiting in the queue; only messages with what == 0 are used
        // by this class.
        searchHandler.removeMessages(0);
    }

    /**
     * Destroys the current search and clears the field, so if its callback still arrives it fails
     * the activeSearch check and is ignored.
     */
    private void releaseActiveSearch() {
        if (activeSearch != null) {
            activeSearch.destroy();
            activeSearch = null;
        }
    }

    /**
     * Search around the outdoor location; the choice comes back as a PoiSelectedEvent.
     */
    public static void actionStartFromOutdoor(Activity activity, PoiData currentPoi) {
        // Launched without requesting a result, so the caller learns the choice through the
        // EventBus post on item click.
        Intent intent = new Intent(activity, SelectChatPoiSearchActivity.class);
        intent.putExtra("title", "搜索位置");
        intent.putExtra("_current_poi", currentPoi);
        activity.startActivity(intent);
    }

    /**
     * Search for a schedule's place; the choice comes back under "data_poi" with
     * RESULT_CODE_SEARCH_LOCATION.
     */
    public static void actionStartFromScheduleForResult(Activity activity, PoiData currentPoi, ScheduleData scheduleData) {
        Intent intent = new Intent(activity, SelectChatPoiSearchActivity.class);
        intent.putExtra("title", "搜索位置");
        intent.putExtra("_current_poi", currentPoi);
        intent.putExtra("scheduleData", scheduleData);
        activity.startActivityForResult(intent, ScheduleCreateActivity.REQUEST_SELECT_LOCATION);
    }

    /**
     * A missing extra leaves currentPoi null.
     */
    private void loadCurrentPoi(Intent intent) {
        currentPoi = (PoiData) intent.getSerializableExtra("_current_poi");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.reInit();

        setContentView(R.layout.activity_select_chat_poi_search);
        // Binding must come before initViews and setupListeners, which both use the bound views.
        ButterKnife.bind(this);

        loadCurrentPoi(getIntent());
        initViews();
        // Listeners are attached after initViews because the text watcher clears poiList, which
        // initViews creates.
        setupListeners();

        // Asks for both location permissions only when neither is granted; searching does not wait
        // for the answer.
        if (!checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                !checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_LOCATION);
        }
    }

    private void setupListeners() {
        mEdtSearch.setOnEditorActionListener(this);
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After any edit, the OK item returns a non-null value: an empty PoiData until an
                // item is tapped.
                if (selectedPoi == null) {
                    selectedPoi = new PoiData();
                }
                if (skipNextSearch) {
                    // Paging is reset together with the list. The next search therefore asks
                    // for page 0.
                    poiList.clear();
                    cityPageNum = 0;
                    mSwipeRefreshView.setState(2);
                    // Cancelling the queued message and the running search first keeps only the
                    // latest keyword in play; otherwise an older request could append results
                    // after the list was cleared.
                    cancelPendingSearch();
                    releaseActiveSearch();

                    // Debounce: search only after the input has been idle for 500 ms
                    Message msg = searchHandler.obtainMessage(0);
                    msg.obj = mEdtSearch.getText().toString().trim();
                    // Each keystroke restarts the 500 ms wait. For example, three letters typed
                    // 200 ms apart send one search, 500 ms after the last letter.
                    searchHandler.sendMessageDelayed(msg, 500);
                } else {
                    skipNextSearch = true;
                }
            }
        });
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void initViews() {
        initToolbar();

        setTitle(getIntent().getStringExtra("title"));

        mEdtSearch.setHint("请输入搜索位置");

        poiList = new ArrayList<>();
        mRclPoiList.setLayoutManager(new LinearLayoutManager(this));

        // The click listener goes on the inner adapter, while the RecyclerView receives it wrapped
        // in HeaderAndFooterRecyclerViewAdapter.
        BaseRecyclerAdapter adapter = new PoiListAdapter(this, poiList);
        mRclPoiList.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A negative position is ignored before poiList is indexed.
                if (position < 0) {
                    return;
                }

                // Both return channels are used on every click, whichever starter launched the
                // activity: the EventBus event and the activity result under "data_poi".
                EventBus.getDefault().post(new PoiSelectedEvent(poiList.get(position)));
                Intent intent = new Intent();
                selectedPoi = poiList.get(position);
                intent.putExtra("data_poi", selectedPoi);
                setResult(RESULT_CODE_SEARCH_LOCATION, intent);
                finish();
            }
        });

        // The empty view starts hidden; only showEmptyMessage reveals it after a search.
        mViewEmpty.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu here.
        return true;
    }

    /**
     * 根据关键字检索
     */
    private void searchByKeyword(String keyword) {
        // Shows the list again and drops any previous request before the keyword is checked, so an
        // empty keyword leaves nothing pending.
        hideEmptyView();
        releaseActiveSearch();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // The requested page is captured now because cityPageNum can change before the callback
        // runs.
        final int pageNum = cityPageNum;
        final PoiSearch locPoiSearch = PoiSearch.newInstance();
        activeSearch = locPoiSearch;
        locPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Loading is dismissed even for a stale callback, because this runs before the
                // activeSearch check.
                mSwipeRefreshView.dissmissLoading();
                if (locPoiSearch != activeSearch) {
                    return;
                }
                List<PoiInfo> poiInfoList = poiResult.getAllPoi();
                if (poiInfoList != null && poiInfoList.size() > 0) {
                    // Example: a page-0 search that returns items sets cityPageNum to 1, so the
                    // next onLoad asks for page 1.
                    cityPageNum = pageNum + 1;
                    for (int i = 0; i < poiInfoList.size(); i++) {
                        PoiInfo poiInfo = poiInfoList.get(i);
                        PoiData poiData = new PoiData();
                        poiData.latitude = poiInfo.getLocation().latitude;
                        poiData.longitude = poiInfo.getLocation().longitude;
                        poiData.addressTitle = poiInfo.getName();
                        poiData.addressDetail = poiInfo.getAddress();
                        poiData.province = poiInfo.getProvince();
                        poiData.city = poiInfo.getCity();
                        poiData.cityCode = poiInfo.getPostCode();
                        poiData.district = poiInfo.getArea();
                        // Only entries with both a name and an address are kept, so a page can add
                        // fewer items than it returned.
                        if (!TextUtils.isEmpty(poiData.addressTitle) && !TextUtils.isEmpty(poiData.addressDetail)) {
                            poiList.add(poiData);

                        }

                    }
                    PelvaraLog.log("alex-outdoor-search", "size after filter: " + poiList.size());
                    // Because the list is cumulative, the empty message shows only when nothing
                    // has passed the filter since the last clear and a launch location exists.
                    if (poiList.size() == 0 && currentPoi != null) {
                        showEmptyMessage("找到0个搜索结果");
                    } else {
                        mTxtSearchResult.setVisibility(View.VISIBLE);
                        hideEmptyView();
                    }
                    mSwipeRefreshView.setState(1);
                } else {
                    // A null or empty city page goes to the nearby search with the same keyword,
                    // and that search replaces this one as activeSearch.
                    mSwipeRefreshView.setState(2);
                    // No result in the city: fall back to a nearby search
                    searchNearby(keyword);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

        PoiCitySearchOption option = new PoiCitySearchOption();
        // Requires a non-null currentPoi; its city bounds the search.
        option.city(currentPoi.city);
        option.keyword(keyword);
        // Pages of 30, matching the page arithmetic in searchNearby.
        option.pageCapacity(30);
        // Page number counts the city pages received since the list was last cleared.
        option.pageNum(pageNum);
        option.scope(2);
        locPoiSearch.searchInCity(option);
    }

    /**
     * Nearby fallback around currentPoi's coordinates. It appends to the same list but never
     * advances cityPageNum, and an empty result has no further fallback.
     */
    private void searchNearby(String keyword) {
        releaseActiveSearch();
        final PoiSearch poiSearch = PoiSearch.newInstance();
        activeSearch = poiSearch;
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                mSwipeRefreshView.dissmissLoading();
                if (poiSearch != activeSearch) {
                    return;
                }
                List<PoiInfo> poiInfoList = poiResult.getAllPoi();
                if (poiInfoList != null && poiInfoList.size() > 0) {
                    for (int i = 0; i < poiInfoList.size(); i++) {
                        PoiInfo poiInfo = poiInfoList.get(i);
                        PoiData poiData = new PoiData();
                        poiData.latitude = poiInfo.getLocation().latitude;
                        poiData.longitude = poiInfo.getLocation().longitude;
                        poiData.addressTitle = poiInfo.getName();
                        poiData.addressDetail = poiInfo.getAddress();
                        poiData.province = poiInfo.getProvince();
                        poiData.city = poiInfo.getCity();
                        poiData.cityCode = poiInfo.getPostCode();
                        poiData.district = poiInfo.getArea();
                        if (!TextUtils.isEmpty(poiData.addressTitle) && !TextUtils.isEmpty(poiData.addressDetail)) {
                            poiList.add(poiData);

                        }
                    }
                    PelvaraLog.log("alex-outdoor-search", "size after filter: " + poiList.size());
                    if (poiList.size() == 0 && currentPoi != null) {
                        showEmptyMessage("找到0个搜索结果");
                    } else {
                        mTxtSearchResult.setVisibility(View.VISIBLE);
                        hideEmptyView();
                    }
                    mSwipeRefreshView.setState(1);
                } else {
                    mSwipeRefreshView.setState(2);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        // Unlike the city search, this shows the loading indicator before sending; the callback
        // dismisses it.
        mSwipeRefreshView.showLoading();
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.location(new LatLng(currentPoi.latitude, currentPoi.longitude));
        option.radius(SEARCH_RADIUS);
        option.keyword(keyword);
        option.pageCapacity(30);
        // Rounds poiList.size() / 30 up. With 0 items it asks for page 0, with 30 for page 1, and
        // with 31 for page 2 (31 / 30 = 1, and the remainder of 1 adds 1).
        option.pageNum(poiList.size() / 30 + (poiList.size() % 30 == 0 ? 0 : 1));
        option.scope(2);
        poiSearch.searchNearby(option);
    }

    /**
     * Swaps the list for the empty view. mViewEmpty must be a TextView because it is cast for
     * setText.
     */
    private void showEmptyMessage(String message) {
        mSwipeRefreshView.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.VISIBLE);
        ((TextView) mViewEmpty).setText(message);
    }

    private void hideEmptyView() {
        mSwipeRefreshView.setVisibility(View.VISIBLE);
        mViewEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key skips the delay: it resets the list and paging and searches at once with
        // the untrimmed text.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            PelvaraLog.log("alex-outdoor", "search");
            poiList.clear();
            cityPageNum = 0;
            mSwipeRefreshView.setState(1);
            searchByKeyword(mEdtSearch.getText().toString());
            hideKeyboard(mEdtSearch);
        }
        // Returning false lets the editor run its default handling as well.
        return false;
    }

    /**
     * The page comes from cityPageNum, which only a non-empty city page advances, so after a
     * nearby fallback the same city page is asked for again.
     */
    @Override
    public void onLoad() {
        // The list is kept, so the page number moves on to the next page.
        searchByKeyword(mEdtSearch.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // selectedPoi stays null until the first edit or tap, so before then this item does
        // nothing.
        if (item.getItemId() == R.id.ok) {
            if (selectedPoi != null) {
                Intent intent = new Intent();
                intent.putExtra("data_poi", selectedPoi);
                setResult(RESULT_CODE_SEARCH_LOCATION, intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner; it does not search again.
        mSwipeRefreshView.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // Destroys any in-flight search before the activity is torn down.
        releaseActiveSearch();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing. The zoom-out exit animation is used only when
        // the inherited defaultTransitionEnabled flag is set.
        hideKeyboard(mEdtSearch);
        super.finish();
        if (defaultTransitionEnabled) {
            super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Unlike finish, this applies the zoom-out animation without checking
        // defaultTransitionEnabled.
        super.overridePendingTransition(0, ContextUtil.getAnimId("zoomout"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION) {
            // Only the first result, the fine-location grant, is checked. An empty array, as when
            // the request is interrupted, also shows the warning.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(mSwipeRefreshView, "定位权限被禁止, 您将无法获取准确的搜索结果,\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
