/*
 * Lets the user pick a date option for a report. onCreate builds eight lists of display strings
 * with DateFormatUtil: years, weeks, days, months, quarters, hours, custom ranges and last-month
 * ranges. It then hands the activity to DateOptionAdapter, DateOptionClickListener and
 * DateSelectCloseListener. Those classes read the option lists, reportType and selectedIndex
 * through the package-visible fields. reportType comes from the launching intent.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DateSelectActivity extends Activity {
    TextView dateText;
    ImageView arrowImage;
    private ListView optionsList;
    private TextView titleText;
    private TextView closeButton;
    /**
     * Once onCreate has run, the years, months, quarters, custom and last-month lists each hold 4
     * strings, and the weeks, days and hours lists each hold 7.
     */
    List<String> yearOptions = new ArrayList();
    List<String> weekOptions = new ArrayList();
    List<String> dayOptions = new ArrayList();
    List<String> monthOptions = new ArrayList();
    List<String> quarterOptions = new ArrayList();
    List<String> hourOptions = new ArrayList();
    List<String> lastMonthOptions = new ArrayList();
    List<String> customOptions = new ArrayList();
    /**
     * Read from the "reportType" extra and defaults to 0 when that key is absent.
     */
    int reportType;

    /**
     * -1 means no option is selected; this class never changes it.
     */
    int selectedIndex = -1;

    @Override
    public void finish() {
        super.finish();
        // Called straight after finish so the close animation replaces the default exit
        // transition; 0 means the screen being returned to gets no enter animation.
        super.overridePendingTransition(0, R.anim.anim_style_activity_close);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with at least one extra.
        reportType = getIntent().getExtras().getInt("reportType", 0);
        setContentView(R.layout.pelvara_activity_date_select);

        titleText = findViewById(R.id.title_text);
        closeButton = findViewById(R.id.close_button);
        optionsList = findViewById(R.id.options_list);
        titleText.setText("日期");
        yearOptions.add(DateFormatUtil.firstYearOption());
        yearOptions.add(DateFormatUtil.secondYearOption());
        yearOptions.add(DateFormatUtil.thirdYearOption());
        yearOptions.add(DateFormatUtil.fourthYearOption());
        weekOptions.add(DateFormatUtil.firstWeekOption());
        weekOptions.add(DateFormatUtil.secondWeekOption());
        weekOptions.add(DateFormatUtil.thirdWeekOption());
        weekOptions.add(DateFormatUtil.fourthWeekOption());
        weekOptions.add(DateFormatUtil.fifthWeekOption());
        weekOptions.add(DateFormatUtil.sixthWeekOption());
        weekOptions.add(DateFormatUtil.seventhWeekOption());
        dayOptions.add(DateFormatUtil.firstDayOption());
        dayOptions.add(DateFormatUtil.secondDayOption());
        dayOptions.add(DateFormatUtil.thirdDayOption());
        dayOptions.add(DateFormatUtil.fourthDayOption());
        dayOptions.add(DateFormatUtil.fifthDayOption());
        dayOptions.add(DateFormatUtil.sixthDayOption());
        dayOptions.add(DateFormatUtil.seventhDayOption());
        // Each month, quarter and last-month helper gets its own GregorianCalendar, set to the
        // current time in the default time zone and locale.
        monthOptions.add(DateFormatUtil.firstMonthOption(new GregorianCalendar()));
        monthOptions.add(DateFormatUtil.secondMonthOption(new GregorianCalendar()));
        monthOptions.add(DateFormatUtil.thirdMonthOption(new GregorianCalendar()));
        monthOptions.add(DateFormatUtil.fourthMonthOption(new GregorianCalendar()));
        quarterOptions.add(DateFormatUtil.firstQuarterOption(new GregorianCalendar()));
        quarterOptions.add(DateFormatUtil.secondQuarterOption(new GregorianCalendar()));
        quarterOptions.add(DateFormatUtil.thirdQuarterOption(new GregorianCalendar()));
        quarterOptions.add(DateFormatUtil.fourthQuarterOption(new GregorianCalendar()));
        hourOptions.add(DateFormatUtil.firstHourOption());
        hourOptions.add(DateFormatUtil.secondHourOption());
        hourOptions.add(DateFormatUtil.thirdHourOption());
        hourOptions.add(DateFormatUtil.fourthHourOption());
        hourOptions.add(DateFormatUtil.fifthHourOption());
        hourOptions.add(DateFormatUtil.sixthHourOption());
        hourOptions.add(DateFormatUtil.seventhHourOption());
        customOptions.add(DateFormatUtil.firstCustomOption());
        customOptions.add(DateFormatUtil.secondCustomOption());
        customOptions.add(DateFormatUtil.thirdCustomOption());
        customOptions.add(DateFormatUtil.fourthCustomOption());
        lastMonthOptions.add(DateFormatUtil.firstLastMonthOption(new GregorianCalendar()));
        lastMonthOptions.add(DateFormatUtil.secondLastMonthOption(new GregorianCalendar()));
        lastMonthOptions.add(DateFormatUtil.thirdLastMonthOption(new GregorianCalendar()));
        lastMonthOptions.add(DateFormatUtil.fourthLastMonthOption(new GregorianCalendar()));
        // Each listener and the adapter receive the activity itself, so they work on these fields
        // rather than on copies.
        closeButton.setOnClickListener(new DateSelectCloseListener(this));
        optionsList.setAdapter(new DateOptionAdapter(this));
        optionsList.setOnItemClickListener(new DateOptionClickListener(this));
    }
}
