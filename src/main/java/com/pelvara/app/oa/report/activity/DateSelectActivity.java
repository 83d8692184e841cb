/*
 * Shows one list of candidate report dates and returns the tapped one to the caller. initData
 * builds three sets up front as parallel display and post lists: seven days, four weeks and four
 * months. reportType picks the set the adapter shows and the list a tap reads from: 1 gives days,
 * 3 gives months, and any other value gives weeks. The caller's previous choice is matched against
 * the display strings to pick the highlighted row. A tap sends back the display text, the value to
 * post and the position, either through a CallBack parked by the callback overload of getIntent or
 * as an activity result, and then the screen closes with the exit animation.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.calrovel.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 选择汇报日期对象
 */

public class DateSelectActivity extends BaseActivity {
    /**
     * Result code passed to setResult when no CallBack was registered.
     */
    public static final int RESULT_CODE = 0;
    private int reportType;   //1 日报 2 周报 3 自定义
    private CallBack callBack;
    private TextView selectedText;
    private ImageView selectedIcon;
    /**
     * Row that getView draws highlighted; it stays 0, the first row, whenever the previous date
     * matches no item.
     */
    private int selectedIndex;
    /**
     * Position of the tapped row, sent back as "choose"; it is -1 until a row is tapped.
     */
    private int selectedPosition = -1;

    //自定义显示数据
    private ArrayList<String> periodItems = new ArrayList<>();
    //日报显示数据
    private ArrayList<String> dayLabels = new ArrayList<>();
    /**
     * Week start dates, index-aligned with rangeItems; for a week only the start is posted.
     */
    private ArrayList<String> rangeStarts = new ArrayList<>();
    /**
     * Day display strings, each a dayLabels entry, a space, and the weekday for the same index.
     */
    private ArrayList<String> dayItems = new ArrayList<>(7);
    /**
     * Week display strings, each a start and an end joined with "-".
     */
    private ArrayList<String> rangeItems = new ArrayList<>(4);

    /**
     * Plain launcher: without callback_flag, onCreate leaves callBack null and the choice comes
     * back only through setResult, so this screen has to be started for a result.
     */
    public static Intent getIntent(Context context, int reportType, String date) {
        Intent intent = new Intent(context, DateSelectActivity.class);
        intent.putExtra("reportType", reportType);
        intent.putExtra("date", date);
        return intent;
    }

    /**
     * Every close, including the one after a tap, runs push_up_out as the exit animation and no
     * enter animation for the screen below.
     */
    @Override
    public void finish() {
        super.finish();
        //关闭picker的动画
        overridePendingTransition(0, ContextUtil.getAnimId("push_up_out"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing reportType gives 0, which falls into the week branch in the adapter and in the
        // click handler.
        reportType = getIntent().getExtras().getInt("reportType", 0);
        setContentView(R.layout.dateselectactivity);
        initToolbar();
        setTitle("日期");
        // Only the callback overload of getIntent sets this flag; the cast expects App to hold a
        // CallBack under this class.
        if (getIntent().getBooleanExtra("callback_flag", false)) {
            callBack = (CallBack) App.getData(DateSelectActivity.class);
        }
        // The lists are filled before the adapter is attached because getCount reads them at once.
        initData();
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(new DateSelecteAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                //处理选中状态UI变更
                if (position != 0) {
                    selectedText.setTextColor(getResources().getColor(R.color.official_blue));
                    selectedIcon.setVisibility(View.VISIBLE);
                }
                String showText;
                String mDateToPost;
                //配置点中显示状态
                if (reportType == 1) {
                    showText = dayItems.get(position);
                    mDateToPost = dayLabels.get(position);
                } else if (reportType == 3) {
                    showText = periodItems.get(position);
                    mDateToPost = periodItems.get(position);
                } else {
                    showText = rangeItems.get(position);
                    mDateToPost = rangeStarts.get(position);
                }

                // With no callback, the result travels in the extras dateshow, datetopost and
                // choose; finish runs on both paths.
                if (callBack == null) {
                    Intent intent = new Intent();
                    intent.putExtra("dateshow", showText);
                    intent.putExtra("datetopost", mDateToPost);
                    intent.putExtra("choose", selectedPosition);
                    setResult(RESULT_CODE, intent);
                } else {
                    callBack.onDateSelected(showText, mDateToPost, selectedPosition);
                }

                finish();
            }
        });
    }

    private void initData() {
        // For day and week rows this value must equal the full display string, not the posted
        // value, to match. A null or unmatched value leaves the first row highlighted.
        String oldDate = getIntent().getStringExtra("date");

        //日报数据
        dayLabels.add(ReportDateUtils.formatToday());
        dayLabels.add(ReportDateUtils.formatYesterday());
        dayLabels.add(ReportDateUtils.formatTwoDaysAgo());
        dayLabels.add(ReportDateUtils.getDateThreeDaysAgo());
        dayLabels.add(ReportDateUtils.getDateFourDaysAgo());
        dayLabels.add(ReportDateUtils.getDateFiveDaysAgo());
        dayLabels.add(ReportDateUtils.getDateSixDaysAgo());
        // Filled in the same order as dayLabels, so index i pairs a date with its own weekday.
        ArrayList<String> tempWeekDays = new ArrayList<>(7);
        tempWeekDays.add(ReportDateUtils.getTodayWeekday());
        tempWeekDays.add(ReportDateUtils.getYesterdayWeekday());
        tempWeekDays.add(ReportDateUtils.getWeekdayTwoDaysAgo());
        tempWeekDays.add(ReportDateUtils.getWeekdayThreeDaysAgo());
        tempWeekDays.add(ReportDateUtils.getWeekdayFourDaysAgo());
        tempWeekDays.add(ReportDateUtils.getWeekdayFiveDaysAgo());
        tempWeekDays.add(ReportDateUtils.getWeekdaySixDaysAgo());

        // i runs from 0 to 6, today back to six days ago, so both lists must hold exactly seven
        // entries.
        for (int i = 0; i < 7; i++) {
            String item = dayLabels.get(i) + " " + tempWeekDays.get(i);
            dayItems.add(item);
            //找到用户点击的日报选项
            if (reportType == 1) {
                if (TextUtils.equals(item, oldDate))
                    selectedIndex = i;
            }
        }

        //周报数据
        rangeStarts.add(ReportDateUtils.formatMonday(new GregorianCalendar()));
        // Each formatter call here and below gets its own new calendar set to now, rather than
        // sharing one instance.
        rangeStarts.add(ReportDateUtils.formatWeekStartLastWeek(new GregorianCalendar()));
        rangeStarts.add(ReportDateUtils.formatWeekStartTwoWeeksAgo(new GregorianCalendar()));
        rangeStarts.add(ReportDateUtils.formatWeekStartThreeWeeksAgo(new GregorianCalendar()));

        ArrayList<String> rangeEnds = new ArrayList<>(4);
        rangeEnds.add(ReportDateUtils.formatWeekEndThisWeek(new GregorianCalendar()));
        rangeEnds.add(ReportDateUtils.formatLastWeekEnd(new GregorianCalendar()));
        rangeEnds.add(ReportDateUtils.formatWeekEndTwoWeeksAgo(new GregorianCalendar()));
        rangeEnds.add(ReportDateUtils.formatWeekEndThreeWeeksAgo(new GregorianCalendar()));

        // Index 0 is this week and 3 is three weeks ago, in step with rangeStarts.
        for (int i = 0; i < 4; i++) {
            String item = rangeStarts.get(i) + "-" + rangeEnds.get(i);
            rangeItems.add(item);
            //找到用户点击的周报选项
            if (reportType == 2) {
                if (TextUtils.equals(item, oldDate))
                    selectedIndex = i;
            }
        }

        //自定义数据的最终取值
        periodItems.add(ReportDateUtils.formatCurrentMonth());
        // Months run from the current one at index 0 back to three months ago.
        periodItems.add(ReportDateUtils.formatLastMonth());
        periodItems.add(ReportDateUtils.formatTwoMonthsAgo());
        periodItems.add(ReportDateUtils.getMonthThreeMonthsAgo());
        //找到用户点击的自定义选项
        if (reportType == 3) {
            // An empty previous value keeps row 0. A value not among the four months makes indexOf
            // return -1, which is reset to 0.
            if (!TextUtils.isEmpty(oldDate)) {
                selectedIndex = periodItems.indexOf(oldDate);
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
            }
        }
    }

    /**
     * getCount and getItem must choose the same list as onItemClick so that positions line up.
     */
    class DateSelecteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (reportType == 1)
                return dayItems.size();
            if (reportType == 3)
                return periodItems.size();
            return rangeItems.size();
        }

        @Override
        public String getItem(int position) {
            if (reportType == 1)
                return dayItems.get(position);
            if (reportType == 3)
                return periodItems.get(position);
            return rangeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so a highlighted
            // color never carries over to another row. The selectedText and selectedIcon fields
            // end up holding the views of the last row built.
            convertView = View.inflate(DateSelectActivity.this, R.layout.item_date, null);
            selectedText = convertView.findViewById(R.id.tv_date);
            selectedIcon = convertView.findViewById(R.id.iv_select);
            TextView temp = new TextView(parent.getContext());
            temp.setVisibility(View.GONE);
            selectedText.setText(getItem(position));
            // Only the row at selectedIndex gets the blue text and the visible check icon.
            if (position == selectedIndex) {
                selectedText.setTextColor(getResources().getColor(R.color.official_blue));
                selectedIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Receives the tapped row's display text, posted value and position in place of setResult.
     */
    public interface CallBack {
        void onDateSelected(String showText, String mDateToPost,int selectPos);
    }

    /**
     * The callback is kept by App.putData under this class and read back in onCreate; starting
     * another picker this way replaces it.
     */
    public static Intent getIntent(Context context, int reportType, String date, @NonNull CallBack callback) {
        App.putData(DateSelectActivity.class, callback);
        Intent intent = new Intent(context, DateSelectActivity.class);
        intent.putExtra("callback_flag", true);
        intent.putExtra("reportType", reportType);
        intent.putExtra("date", date);
        return intent;
    }
}
