/*
 * Shows an attendance table web page in a WebView, letting the user choose which attendance period
 * it covers. The page type from the intent (0 own records, 1 everyone) picks the page path and how
 * the starting period is chosen: index extras for type 0, or a timestamp that is matched against
 * server data for type 1. initData fetches attendance/dateList and fills three parallel lists
 * indexed by year, then by month within that year. loadWebPage turns the selected indices into URL
 * query values and updates the period label, and the HrmTimeGapSelector sends new indices back
 * through onSelect, which reloads the page.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.views.HrmTimeGapSelector;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SafeWaterMarkUtils;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTimeSelect so the selector can return the chosen year and month indices to
 * onSelect.
 */
public class HrmTableActivity extends BaseActivity implements HrmTimeGapSelector.OnTimeSelect {

    public static final int PAGE_TYPE_SELF = 0;

    public static final int PAGE_TYPE_ALL = 1;

    /**
     * Indexed by the page type constant: 0 loads the personal list and 1 the full list. Any other
     * page type would index past the array.
     */
    private static String[] pageUrls = new String[]{"web-static/attendance/mylist.html", "web-static/attendance/list.html"};

    @BindView(R.id.webview)
    WebView webView;

    @BindView(R.id.time_select)
    TextView timeSelect;

    /**
     * Year labels as sent by the server. Position i here matches position i in monthList and
     * dateRangeList.
     */
    List<String> yearList = new ArrayList<String>();

    /**
     * For each year, the month codes in server order; these are the values sent as the month query
     * parameter.
     */
    List<List<String>> monthList = new ArrayList<List<String>>();

    /**
     * For each year, display labels "start-end" parallel to monthList; the selector shows these
     * and loadWebPage copies the selected one to timeSelect.
     */
    List<List<String>> dateRangeList = new ArrayList<List<String>>();

    /**
     * Index into yearList. For PAGE_TYPE_SELF it comes from the intent; for PAGE_TYPE_ALL it is
     * set while parsing to the year that matches requestedTime.
     */
    int selectedYearIndex = 0;

    int selectedMonthIndex = 0;

    /**
     * Timestamp in millis from the intent, used only for PAGE_TYPE_ALL; 0 means use the current
     * time.
     */
    long requestedTime = 0;

    HrmTimeGapSelector timeGapSelector;

    /**
     * Read once when the activity is constructed and used as the prefix for the relative page
     * paths.
     */
    String baseUrl = Account.getInstance().getSslHttpUrl();

    /**
     * Built on first click, after the lists are filled, and opens on the current indices.
     */
    private void initTimeGapSelector() {
        timeGapSelector = new HrmTimeGapSelector(this, selectedYearIndex, selectedMonthIndex);
        timeGapSelector.setPrimaryOptions(yearList);
        timeGapSelector.setSecondaryOptions(dateRangeList);
        timeGapSelector.setOnTimeSelectListener(this);
    }

    /**
     * Builds, for example, baseUrl +
     * "web-static/attendance/list.html?at=<token>&year=<year>&month=<code>". The year and month
     * parts and the label are added only when the indices fall inside the lists, so before the
     * data arrives only the token is sent.
     */
    private void loadWebPage() {
        if (yearList == null || monthList == null) {
            return;
        }
        int pageType = getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF);
        StringBuilder url = new StringBuilder();
        url.append(baseUrl).append(pageUrls[pageType]).append("?")
                .append("at=").append(Account.getInstance().getAccessToken()).append("&");
        if (selectedYearIndex < yearList.size()) {
            url.append("year=").append(yearList.get(selectedYearIndex)).append("&");
            List<String> months = monthList.get(selectedYearIndex);
            List<String> range = dateRangeList.get(selectedYearIndex);
            if (selectedMonthIndex < months.size()) {
                url.append("month=").append(months.get(selectedMonthIndex));
                if (selectedMonthIndex < range.size()) {
                    timeSelect.setText(range.get(selectedMonthIndex));
                }
            }
        }
        webView.loadUrl(url.toString());
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        if (requestedTime > 0) {
            calendar.setTimeInMillis(requestedTime);
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3, matching the integer
        // parsed from each month code.
        final int month = calendar.get(Calendar.MONTH) + 1;
        PelvaraRestClient.getWithCallbacks(this, "attendance/dateList", null, new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String tag, JSONObject jsonObject) {
                JSONArray jsonArray = JsonHelp.getJSONArray(jsonObject, "items");
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        List<String> rangeList = new ArrayList<String>();
                        List<String> monthTempList = new ArrayList<String>();
                        JSONObject yearItem = jsonArray.getJSONObject(i);
                        // Auto-selection applies only to PAGE_TYPE_ALL; personal pages keep the
                        // indices passed in the intent.
                        if (JsonHelp.getInt(yearItem, "year") == year
                                && HrmTableActivity.this.getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF) == HrmTableActivity.PAGE_TYPE_ALL) {
                            selectedYearIndex = i;
                        }
                        yearList.add(JsonHelp.getString(yearItem, "year"));
                        JSONArray dates = JsonHelp.getJSONArray(yearItem, "attendanceDates");
                        for (int j = 0; j < dates.length(); j++) {
                            JSONObject date = dates.getJSONObject(j);
                            String startDate = DateUtils.format(date.getLong("startDate"), "yyyy年M月dd日");
                            String endDate = DateUtils.format(date.getLong("endDate"), "yyyy年M月dd日");
                            String monthCode = date.getString("month");
                            int monthInt = StringUtils.toInt(monthCode);
                            // The month match also requires the year to match, so a same-numbered
                            // month in another year cannot overwrite selectedMonthIndex.
                            if (month == monthInt && JsonHelp.getInt(yearItem, "year") == year
                                    && HrmTableActivity.this.getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF) == HrmTableActivity.PAGE_TYPE_ALL) {
                                selectedMonthIndex = j;
                            }
                            rangeList.add(startDate + "-" + endDate);
                            monthTempList.add(monthCode);
                        }
                        dateRangeList.add(rangeList);
                        monthList.add(monthTempList);
                        // Runs after each year is appended, so the page is reloaded as the lists
                        // grow, and the last call sees every year.
                        loadWebPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int errorCode, String api, String e) {
                App.showToast(e);
            }
        });
    }

    /**
     * Sets up the WebView and the period label; it must run before initData so the first loadUrl
     * uses these settings.
     */
    private void initView() {
        setTitle("人事管理");
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        //不显示webview缩放按钮
        settings.setBuiltInZoomControls(false);
        //不支持缩放
        settings.setSupportZoom(false);
        //将图片调整到适合webview的大小
        settings.setUseWideViewPort(true);
        //不显示缩放按钮
        settings.setDisplayZoomControls(false);
        //支持js
        settings.setJavaScriptEnabled(true);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        //支持多窗口
        settings.setSupportMultipleWindows(true);
        //允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启DOM storage
        settings.setDomStorageEnabled(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置整页缩放适应屏幕
        settings.setLoadWithOverviewMode(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // Sets HZUID with the stored uid on the account's base URL so pages loaded under baseUrl
        // carry the user id.
        cookieManager.setCookie(Account.getInstance().getSslHttpUrl(), "HZUID=" + SecurePref.getInstance().getUid());
        // createInstance must come before getInstance, or sync has no manager to call.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        // A single-click listener limits rapid repeat taps; the selector is created only when
        // first needed.
        timeSelect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (timeGapSelector == null) {
                    initTimeGapSelector();
                }
                if (!timeGapSelector.isShowing()) {
                    timeGapSelector.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hrm_table_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        // Personal pages restore the exact indices they were given, and the all-staff page derives
        // its indices later from requestedTime.
        if (getIntent().getIntExtra("_intent_page_type", PAGE_TYPE_SELF) == HrmTableActivity.PAGE_TYPE_SELF) {
            selectedYearIndex = getIntent().getIntExtra("_intent_params_year", 0);
            selectedMonthIndex = getIntent().getIntExtra("_intent_params_month", 0);
        } else {
            requestedTime = getIntent().getLongExtra("_intent_params_time", 0);
        }
        initView();
        initData();
        // Posted so it runs after layout, when the toolbar height is known and the watermark can
        // start below it.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                SafeWaterMarkUtils.addActivityWaterMark(HrmTableActivity.this, toolbar.getHeight(), 0);
            }
        });
    }

    /**
     * Pairs with the PAGE_TYPE_SELF branch of onCreate, which reads the two index extras.
     */
    public static void navHrmTableActivity(Context context, int selectedYearIndex, int selectedMonthIndex,
                                           int pageType) {
        Intent intent = new Intent(context, HrmTableActivity.class);
        intent.putExtra("_intent_page_type", pageType);
        intent.putExtra("_intent_params_year", selectedYearIndex);
        intent.putExtra("_intent_params_month", selectedMonthIndex);
        context.startActivity(intent);
    }

    /**
     * Pairs with the PAGE_TYPE_ALL branch, which reads only the timestamp.
     */
    public static void navHrmTableActivity(Context context, long time, int pageType) {
        Intent intent = new Intent(context, HrmTableActivity.class);
        intent.putExtra("_intent_page_type", pageType);
        intent.putExtra("_intent_params_time", time);
        context.startActivity(intent);
    }

    /**
     * Stores the picked indices and reloads the page, which also updates the period label.
     */
    @Override
    public void onSelect(int yearIndex, int monthIndex) {
        this.selectedYearIndex = yearIndex;
        this.selectedMonthIndex = monthIndex;
        loadWebPage();
    }
}
