/*
 * Shows a yearly line chart of monthly customer and contact counts. Tapping a point shows that
 * month's two counts and the customer growth over the previous month. The first data comes from
 * the launching intent. Changing the year or the contact scope calls ensureCoverLayout, which
 * fetches the year's figures and passes them to refreshChart. refreshChart rebuilds both datasets
 * and highlights the remembered month. The year, the month and the selected contacts are saved in
 * a SharedPreferences file per user, so the screen reopens with the same choices.
 */
package com.pelvara.oa;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.pelvara.oa.crm.format.AxisValueFormatter;
import com.pelvara.oa.crm.view.CrmLineChart;
import com.pelvara.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.oa.crm.view.TopIndicatorDivider;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.MonthStatisticItem;
import com.pelvara.oa.model.CrmModel.StatisticsItem;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CrmMonthStatisticApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.DateUtil;
import com.pelvara.oa.util.DisplayUtil;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CCStatisticsActivity extends RootActivity implements OnChartValueSelectedListener {

    private Gson gson;
    private TextView backButton;
    private TextView titleView;
    private ImageView settingsButton;
    private TextView monthView;
    private TextView customerCountView;
    private TextView contactCountView;
    private CrmLineChart lineChart;
    private TextView growthView;
    IconCompoundText yearButton;
    private IconCompoundText deptButton;
    OneLinkagePopupWindow yearPickerPopup;
    View chartHeaderView;
    private TopIndicatorDivider indicatorDivider;

    /**
     * year is the calendar year shown; month is 1-based and maps to chart x index month - 1.
     */
    int year;
    int month;
    /**
     * Per-user preferences file holding cc_year, cc_month and the JSON list of selected contacts
     * under ccDepContacts.
     */
    SharedPreferences prefs;
    /**
     * Scope of the statistics: passed to the fetch API and handed to the scope picker so it can
     * show the current selection.
     */
    ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();

    /**
     * Copies of the plotted lists, indexed by chart x position; onValueSelected reads the previous
     * month from here to compute growth.
     */
    private List<StatisticsItem> customerStats = new ArrayList<StatisticsItem>();
    private List<StatisticsItem> contactStats = new ArrayList<StatisticsItem>();
    /**
     * Always holds the customer set at index 0 and the contact set at index 1 after refreshChart;
     * onValueSelected depends on that order.
     */
    private ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
    private LineData lineData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_statistics_cc);

        gson = new Gson();

        yearButton = findViewById(R.id.yearButton);
        deptButton = findViewById(R.id.deptButton);
        customerCountView = findViewById(R.id.customerCountView);
        contactCountView = findViewById(R.id.contactCountView);
        growthView = findViewById(R.id.growthView);
        lineChart = findViewById(R.id.lineChart);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.navTitleView);
        settingsButton = findViewById(R.id.settingsButton);
        monthView = findViewById(R.id.monthView);
        chartHeaderView = findViewById(R.id.header);
        indicatorDivider = findViewById(R.id.crmTopIndicatorDivider);
        indicatorDivider.setOffset(DisplayUtil.dip2px(CCStatisticsActivity.this, 16));
        titleView.setText("客户与联系人");
        settingsButton.setImageResource(R.drawable.icon_filter_s);
        settingsButton.setVisibility(View.VISIBLE);

        YXUser user = YXUser.currentUser(this);
        // With no logged-in user the id is empty, so the prefs file name ends right after the
        // underscore and is shared by all such sessions.
        String userid = user != null ? user.getId() : "";
        SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("crm_statistic_" + userid, Context.MODE_PRIVATE);
        this.prefs = prefs2;
        year = prefs2.getInt("cc_year", Calendar.getInstance().get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, hence the + 1 so the stored month matches the 1-based month
        // field.
        month = prefs2.getInt("cc_month", Calendar.getInstance().get(Calendar.MONTH) + 1);

        String ccDepContacts = prefs2.getString("ccDepContacts", "");
        com.google.gson.reflect.TypeToken<ArrayList<ContactsModel>> typeToken = new com.google.gson.reflect.TypeToken<ArrayList<ContactsModel>>() {
        };
        Type type = typeToken.getType();
        // An empty string means nothing was saved yet; the list then stays empty and the dept
        // button keeps its layout text.
        if (!TextUtils.isEmpty(ccDepContacts)) {
            ArrayList<ContactsModel> selectedList = gson.fromJson(ccDepContacts, type);
            selectedContacts.addAll(selectedList);
            deptButton.setText(formatSelectedNames(selectedContacts));
        }

        monthView.setText(year + "-" + month);
        yearButton.setText(year + "年");
        yearButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_arrow_down_g_s), null);
        yearButton.setDrawableMode(1);
        yearButton.setOnClickListener(clickListener);
        deptButton.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.icon_arrow_down_g_s), null);
        deptButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);


        List<String> years = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // Years run newest first, from the current year down to 2000 inclusive, each with the 年
        // suffix the picker displays.
        for (int i = thisYear; i >= 2000; i--) {
            years.add(i + "年");
        }

        yearPickerPopup = new OneLinkagePopupWindow(this, years, year + "年", new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String value) {
                // The 年 suffix is removed before parsing; picking the year already shown returns
                // early, so nothing is saved or fetched.
                int selectedYear = Integer.parseInt(value.replaceAll("年", ""));
                if (selectedYear == year) {
                    return;
                }
                year = selectedYear;
                yearButton.setText(year + "年");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("cc_year", year);
                // commit writes synchronously, so the new year is stored before the fetch starts.
                editor.commit();

                ensureCoverLayout();
            }
        });
        // The up arrow set when the popup opens is switched back to the down arrow whenever the
        // popup closes, whether or not a year was picked.
        yearPickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_down_g_s);
                yearButton.setCompoundDrawables(null, null, drawable, null);
                yearButton.setDrawableMode(1);
            }
        });

        // Links the chart to the divider view whose offset was set above.
        lineChart.setIndicator(indicatorDivider);

        LineChart myChart = lineChart;
        YAxis rightAxis = myChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis = myChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setStartAtZero(true);
        leftAxis.setTextColor(Color.parseColor("#9B9B9B"));
        leftAxis.setValueFormatter(new AxisValueFormatter());

        XAxis xAxis = myChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.argb(33, 0, 0, 0));//浅黑色
        xAxis.setGranularity(11);// x轴标签之间跳过的数量
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));
        xAxis.setAvoidFirstLastClipping(true);

        Legend l = myChart.getLegend();
        l.setForm(LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.argb(100, 153, 153, 153));
        l.setPosition(LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(62f);

        myChart.getDescription().setText("");// 设置描述
        myChart.setNoDataText("");// 如果没有数据的时候，会显示这个，类似ListView的EmptyView
        myChart.setNoDataText("You need to provide data for the chart");
        myChart.setDrawGridBackground(true);// 是否显示表格颜色
        myChart.setGridBackgroundColor(0x70FFFFFF);// 表格的的颜色
        myChart.setTouchEnabled(true); // 设置是否可以触摸
        myChart.setDragEnabled(true);// 是否可以拖拽
        myChart.setScaleEnabled(false);// 是否可以缩放
        myChart.setPinchZoom(false);
        myChart.setTouchEnabled(true);
        myChart.animateX(1000);
        myChart.setOnChartValueSelectedListener(this);

        // The first display uses lists handed over by the caller, so no request is made on open;
        // ensureCoverLayout runs only after a year or scope change.
        Intent intent = getIntent();
        ArrayList<StatisticsItem> customerList = intent.getParcelableArrayListExtra("customer");
        ArrayList<StatisticsItem> contactList = intent.getParcelableArrayListExtra("contact");
        refreshChart(customerList, contactList);

    }

    /**
     * The settings button and the dept button open the same scope picker with request code 2000;
     * onActivityResult handles the result.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backButton:
                    finish();
                    break;
                case R.id.settingsButton:
                    Intent intent = new Intent(CCStatisticsActivity.this, ContactBookScopeActivity.class).putExtra("type", 3).putExtra("selectedContacts", selectedContacts);
                    startActivityForResult(intent, 2000);
                    break;
                case R.id.yearButton:
                    // Opens the popup only if it is not already showing, and flips the arrow to
                    // point up while it is open.
                    if (!yearPickerPopup.isShowing()) {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_up_g_s);
                        yearButton.setCompoundDrawables(null, null, drawable, null);
                        yearButton.setDrawableMode(1);
                        yearPickerPopup.showAsDropDown(chartHeaderView);
                    }
                    break;
                case R.id.deptButton:
                    Intent intent2 = new Intent(CCStatisticsActivity.this, ContactBookScopeActivity.class).putExtra("type", 3).putExtra("selectedContacts", selectedContacts);
                    startActivityForResult(intent2, 2000);
                    break;
            }

        }
    };

    /**
     * Fetches the monthly figures for the selected contacts and year. The callback is attached
     * before execute is called, so the response has a handler when it arrives. Success redraws the
     * chart; failure shows the message as a toast. The loading indicator is dismissed in both
     * paths.
     */
    final void ensureCoverLayout() {
        showLoading();
        CrmMonthStatisticApi crmMonthStatisticApi = new CrmMonthStatisticApi(selectedContacts, DateUtil.fromYear(year));
        new PelvaraHttpResponseHandler(crmMonthStatisticApi, new PelvaraHttpResponseHandler.Callback() {
            @Override
            public void onSuccess(Object data) {
                // Each returned item is split into a customer item and a contact item with the
                // same month, so the two lists always have equal length and order.
                ArrayList<MonthStatisticItem> statisticItemList = (ArrayList<MonthStatisticItem>) data;
                ArrayList<StatisticsItem> customers = new ArrayList<StatisticsItem>();
                ArrayList<StatisticsItem> contacts = new ArrayList<StatisticsItem>();
                for (int i = 0; i < statisticItemList.size(); i++) {
                    MonthStatisticItem statisticItem = statisticItemList.get(i);
                    int month = statisticItem.month;
                    StatisticsItem customer = new StatisticsItem();
                    customer.month = month;
                    customer.count = statisticItem.num_customers;
                    customers.add(customer);

                    StatisticsItem contact = new StatisticsItem();
                    contact.month = month;
                    contact.count = statisticItem.num_contacts;
                    contacts.add(contact);
                }
                refreshChart(customers, contacts);
                dismissLoading();
            }

            @Override
            public void onFailed(String msg) {
                dismissLoading();
                ApiResults.toast(CCStatisticsActivity.this, msg);
            }
        });
        PelvaraRestClient.execute(crmMonthStatisticApi);
    }

    /**
     * Replaces everything shown. Both datasets are rebuilt, and the new lists are copied into
     * customerStats and contactStats for growth lookups. The chart is then redrawn with the
     * remembered month highlighted. X positions are list indices, not the items' month fields;
     * labels are index + 1 with 月, so 12 items give 1月 to 12月 at x 0 to 11.
     */
    final void refreshChart(List<StatisticsItem> customerList, List<StatisticsItem> contactList) {//刷新数据

        dataSets.clear();

        customerStats.clear();
        customerStats.addAll(customerList);

        contactStats.clear();
        contactStats.addAll(contactList);

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < customerList.size(); i++) {
            xVals.add((i + 1) + "月");
        }

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        for (int i = 0; i < customerList.size(); i++) {
            yVals1.add(new Entry(i, customerList.get(i).count));
        }

        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        for (int i = 0; i < contactList.size(); i++) {
            yVals2.add(new Entry(i, contactList.get(i).count));
        }

        // Pixel values are divided by density and rounded by adding 0.5 before truncation; at
        // density 3, 6 / 3 + 0.5 = 2.5 gives a line width of 2, and 14 / 3 + 0.5 ≈ 5.17 gives a
        // circle size of 5.
        int lineWidth = (int) (6 / getResources().getDisplayMetrics().density + 0.5f);
        int circleSize = (int) (14 / getResources().getDisplayMetrics().density + 0.5f);

        LineDataSet set13 = new LineDataSet(yVals1, "客户");
        LineDataSet set14 = new LineDataSet(yVals2, "联系人");

        set13.setColor(getResources().getColor(R.color.highlight_customer));
        set13.setCircleColor(getResources().getColor(R.color.highlight_customer));

        set14.setColor(getResources().getColor(R.color.highlight_contact));
        set14.setCircleColor(getResources().getColor(R.color.highlight_contact));

        set13.setLineWidth(lineWidth);
        set13.setHighLightColor(Color.WHITE);
        set13.setCircleSize(circleSize);
        set13.setDrawCircles(false);
        set13.setAxisDependency(AxisDependency.LEFT);
        set13.setDrawValues(false);
        set13.setDrawHorizontalHighlightIndicator(false);

        set14.setLineWidth(lineWidth);
        set14.setHighLightColor(Color.WHITE);
        set14.setCircleSize(circleSize);
        set14.setDrawCircles(false);
        set14.setAxisDependency(AxisDependency.LEFT);
        set14.setDrawValues(false);
        set14.setDrawHorizontalHighlightIndicator(false);

        dataSets.add(set13);
        dataSets.add(set14);

        // LineData takes a list of the ILineDataSet interface, so the concrete list is copied into
        // one of that type.
        lineData = new LineData(new ArrayList<ILineDataSet>(dataSets));
        lineChart.getXAxis().setValueFormatter(new LabelAxisFormatter(xVals));

        lineChart.setData(lineData);
        lineChart.invalidate();
        // Highlights x = month - 1 on dataset 0; with month 3 the fourth point from the left, x 2,
        // is selected. If month exceeds the number of points, the index lies past the data.
        lineChart.highlightValue(new Highlight(month - 1, 0, -1));
        lineChart.animateX(1000);
    }

    /**
     * Packs the two lists that onCreate reads back under the customer and contact keys.
     */
    public static Intent createIntent(Context from, ArrayList<StatisticsItem> customerList, ArrayList<StatisticsItem> contactList) {
        Intent intent = new Intent(from, CCStatisticsActivity.class);
        intent.putParcelableArrayListExtra("customer", customerList);
        intent.putParcelableArrayListExtra("contact", contactList);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scope picker's request with a returned intent is handled, whatever the result
        // code. The new selection replaces the old one, is saved as JSON and triggers a fresh
        // fetch.
        if (requestCode == 2000 && data != null) {
            selectedContacts = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
            deptButton.setText(formatSelectedNames(selectedContacts));

            com.google.gson.reflect.TypeToken<ArrayList<ContactsModel>> typeToken = new com.google.gson.reflect.TypeToken<ArrayList<ContactsModel>>() {
            };
            Type type = typeToken.getType();
            String json = gson.toJson(selectedContacts, type);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ccDepContacts", json);
            editor.commit();

            ensureCoverLayout();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Besides returning the label, this sets the dept button's text color: the placeholder color
     * when nothing is selected, the title color otherwise. Names are joined with 、, the trailing
     * separator is removed, and anything longer than 8 characters is cut to 8 plus "...". So 张三
     * and 李四 give 张三、李四 (5 characters, unchanged), while a longer join shows only its first 8
     * characters.
     */
    private String formatSelectedNames(List<ContactsModel> selectedContacts) {
        String display;
        if (selectedContacts.isEmpty()) {
            deptButton.setTextColor(getResources().getColor(R.color.department_select_men_primary));
            display = "选择部门或人员";
        } else {
            deptButton.setTextColor(getResources().getColor(R.color.listitem_text_title));

            StringBuilder builder = new StringBuilder();
            for (ContactsModel model : selectedContacts) {
                builder.append(model.getFullname()).append('、');
            }
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);

            }
            if (builder.length() > 8) {
                display = builder.subSequence(0, 8).toString() + "...";
            } else {
                display = builder.toString();
            }
        }
        return display;
    }


    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        // Chart x is 0-based, so selecting x 4 sets month to 5 and shows year-5.
        int xIndex = (int) highlight.getX();
        month = xIndex + 1;
        String text = this.year + "-" + month;
        monthView.setText(text);

        // getEntryForXValue with NaN rounding returns the entry closest to xIndex in each dataset;
        // y values are truncated to ints for display.
        float yVal1 = dataSets.get(0).getEntryForXValue(xIndex, Float.NaN).getY();
        customerCountView.setText(String.valueOf((int) yVal1));
        float yVal2 = dataSets.get(1).getEntryForXValue(xIndex, Float.NaN).getY();
        contactCountView.setText(String.valueOf((int) yVal2));

        // The first month has no predecessor and always shows 0%.
        if (xIndex == 0) {
            growthView.setTextColor(getResources().getColor(R.color.highlight_customer));
            growthView.setText("0%");
        } else if (xIndex > 0) {
            StatisticsItem customerItem2 = customerStats.get(xIndex);
            StatisticsItem customerItem1 = customerStats.get(xIndex - 1);
            if (customerItem1.count > 0) {
                // Growth is the percent change from the previous month, truncated toward zero by
                // the int cast: 3 to 4 gives 33, shown as +33%; 5 to 4 gives -20, shown as -20% in
                // the customer color.
                int growth = (int) (((double) (customerItem2.count - customerItem1.count) / customerItem1.count) * 100);
                if (growth > 0) {
                    growthView.setTextColor(getResources().getColor(R.color.highlight_growth));
                    growthView.setText("+" + String.valueOf(growth) + "%");
                } else {
                    growthView.setTextColor(getResources().getColor(R.color.highlight_customer));
                    growthView.setText(String.valueOf(growth) + "%");
                }
            } else {
                // With no customers in the previous month the ratio is undefined, so any rise
                // shows 100%+ and no change shows 0%.
                if (customerItem2.count > 0) {
                    growthView.setTextColor(getResources().getColor(R.color.highlight_growth));
                    growthView.setText("100%+");
                } else {
                    growthView.setTextColor(getResources().getColor(R.color.highlight_customer));
                    growthView.setText("0%");
                }
            }
        }

        // The selected month is saved on every tap, so the next refreshChart or reopen highlights
        // the same month.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cc_month", month);
        editor.commit();
    }

    @Override
    public void onNothingSelected() {

    }


}
