/*
 * This is the top screen of the module: a calendar strip paged week by week, above two tabs of
 * record lists. A day tapped in the strip, or a month chosen in the picker opened from the month
 * label, is posted as a DateChangeEvent on the EventBus, where the list fragments receive it; this
 * fragment holds no list data itself. The month label shows the month, or month range, of the week
 * on screen and is updated on page swipes and picks. The CalendarPageAdapter's selected date is
 * the shared value behind the label, the picker's start time and the highlight on each page.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.all.event.DateChangeEvent;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.CalendarLinearLayout;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 外勤签到模块：全部外勤列表界面
 */

public class AllFieldFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Seven header labels, one column each, added in this order by addWeekLabels.
     */
    public static final String weekLabels[] = new String[]{"一", "二", "三", "四", "五", "六", "日"};
    /**
     * The order must match AllFieldPageAdapter.getItem: the first title goes with the list at
     * position 0, the second with position 1.
     */
    public static final String tabTitles[] = new String[]{"有轨迹", "无轨迹"};
    private TextView monthText;
    private ViewPager calendarPager;
    private CalendarPageAdapter calendarAdapter;
    private LinearLayout weekTabLayout;

    // "一、二、三、四、五、六、日"
    private void addWeekLabels() {
        // Each label gets weight 1, so the seven labels share the row's width equally.
        List<String> labels = Arrays.asList(weekLabels);
        for (String label : labels) {
            TextView textView = new TextView(getActivity());
            textView.setTextSize(12);
            textView.setTextColor(getResources().getColor(R.color.color_666666));
            textView.setSingleLine();
            textView.setText(label);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            weekTabLayout.addView(textView, params);
        }
    }

    /**
     * The month of the week's Monday is compared with the month of the day after the week's
     * seventh day, so a week ending exactly on a month's last day also shows a range. Example: a
     * week whose Monday falls in one month and whose seventh day falls in the next gives "from
     * month-next month". A null date gives an empty string.
     */
    public static String formatWeekRange(Date date) {
        if (date != null) {
            Date from = ODDateUtils.getMondayOfWeek(date);
            Date to = ODDateUtils.getDateOfWeek(date, 7);
            Calendar calendar = Calendar.getInstance();
            // 获得一周的开始月
            calendar.setTime(from);
            int fromDateMonth = calendar.get(Calendar.MONTH);
            // 获得一周的结束月
            calendar.setTime(to);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date temp = calendar.getTime();
            int toDateMonth = calendar.get(Calendar.MONTH);
            if (fromDateMonth == toDateMonth) {
                return ODDateUtils.formatDate(from, ODDateUtils.chineseMonthFormat);
            } else {
                return ODDateUtils.formatDate(from, ODDateUtils.chineseMonthFormat) + "-"
                        + ODDateUtils.formatDate(temp, ODDateUtils.chineseMonthFormat);
            }
        } else {
            return "";
        }
    }

    private void initViews(View root) {
        monthText = root.findViewById(R.id.mMonthText);
        monthText.setOnClickListener(this);

        weekTabLayout = root.findViewById(R.id.mTabWeekLinear);
        addWeekLabels();

        calendarPager = root.findViewById(R.id.mViewPager);
        calendarAdapter = new CalendarPageAdapter(getActivity());

        // ViewPager raises an offscreen limit below 1 to 1, so the neighbouring weeks stay built.
        calendarPager.setOffscreenPageLimit(0);
        calendarPager.setAdapter(calendarAdapter);
        // jumpToDate counts whole weeks back from this index, so this start page is taken as the
        // current week.
        calendarPager.setCurrentItem(1440);
        calendarPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Carries the selected date to the newly shown week and updates the label from
                // that page's first day. Nothing changes while no date is selected.
                if (calendarAdapter != null && calendarAdapter.getPageView(position) != null
                        && calendarAdapter.getPageView(position) instanceof CalendarLinearLayout) {
                    CalendarLinearLayout linearLayout = (CalendarLinearLayout) calendarAdapter.getPageView(position);
                    if (linearLayout != null && calendarAdapter.getSelectedDate() != null) {
                        linearLayout.setSelectedDate(calendarAdapter.getSelectedDate());
                        updateMonthText(linearLayout.getFirstDay());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        calendarAdapter.setOnSelectedDate(new CalendarPageAdapter.OnSelectedDate() {
            @Override
            public void onDateSelected(Date selectDate) {
                PelvaraLog.log(tag,"选择时间:" + selectDate);
                if (selectDate == null)
                    return;
                // The adapter's selected date is posted rather than the parameter, so the lists
                // follow the same value the pages highlight.
                postDateChange(calendarAdapter.getSelectedDate());
            }
        });

        //切换Tab
        TabLayout tabLayout = root.findViewById(R.id.mTabLayout);
        ViewPager viewPager = root.findViewById(R.id.mTabViewPager);
        // The child fragment manager makes the two list fragments owned by this fragment.
        AllFieldPageAdapter pageAdapter = new AllFieldPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(pageAdapter);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        pageAdapter.setTitles(tabTitles);
        updateMonthText(calendarAdapter.getSelectedDate());
    }

    /**
     * Moves the strip back by whole weeks from this week's Monday. Example: a date 10 days before
     * that Monday gives diff 10; 10 % 7 is 3, so 2 weeks back and page 1438. A date exactly 14
     * days back gives exactly 2. Dates less than 7 days before the Monday, or after it, leave the
     * page unchanged.
     */
    private void jumpToDate(Date date) {
        if (date == null) {
            return;
        }
        long today = ODDateUtils.getMondayOfWeek(new Date()).getTime();
        long current = date.getTime();
        long diff = (today - current) / (1000 * 3600 * 24);
        if (diff < 7L) {
            return;
        }
        long temp = 0;
        if (diff % 7 > 0) {
            temp = diff / 7 + 1;
        } else {
            temp = diff / 7;
        }
        int result = StringUtils.toInt(String.valueOf(temp));
        if (result < 0) {
            return;
        }
        calendarPager.setCurrentItem(1440 - result);
        // The date is stored in the adapter so that onPageSelected highlights it. It is also set
        // directly on the page view, in case that page is already built.
        calendarAdapter.setSelectedDate(date);
        if (calendarAdapter != null && calendarAdapter.getPageView(1440 - result) != null
                && calendarAdapter.getPageView(1440 - result) instanceof CalendarLinearLayout) {
            CalendarLinearLayout linearLayout = (CalendarLinearLayout) calendarAdapter.getPageView(1440 - result);
            if (linearLayout != null) {
                linearLayout.setSelectedDate(date);
            }
        }
    }

    private void postDateChange(Date date) {
        if (date == null) {
            return;
        }
        EventBus.getDefault().post(new DateChangeEvent(date));
    }

    private void updateMonthText(Date date) {
        monthText.setText(formatWeekRange(date));
    }

    private void showDatePicker() {
        // Requires a selected date in the calendar adapter; it is the picker's start time.
        CustomDateModel model = new CustomDateModel(Long.valueOf(calendarAdapter.getSelectedDate().getTime()));
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity());
        builder.addFlags(3);
        builder.setTime(model.getTime());
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {

            @Override
            public void onClick(View view, int currentYear, int currentMonth, int currentDayOfMonth,
                                int currentHour, int currentMinute, int currentSecond,
                                int flags) {
                // The picked day is taken at midnight and then reduced to the first day of its
                // month. Example: any day of the current month passes the check, while a later
                // month's first day is after now and shows the toast.
                long second = TimePickerDialog.toTimeInMillis(currentYear, currentMonth,
                        currentDayOfMonth, 0, 0, 0);
                Date date = ODDateUtils.getDayStart(second);
                Date start = ODDateUtils.getMonthStart(date);

                if (start.getTime() > System.currentTimeMillis()) {
                    Toast.makeText(getActivity(), "不能选择未来时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label, the strip position and then the list event are updated in that order,
                // all with the month's first day.
                updateMonthText(start);
                jumpToDate(start);
                postDateChange(start);
            }
        });
        builder.create().show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.od_all_field_fragment, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the month label has this fragment as its click listener.
        int viewId = v.getId();
        if (viewId == R.id.mMonthText) {
            showDatePicker();
        }
    }

}
