package com.pelvara.oa.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A bottom sheet of wheels. The confirm button hands the picked fields to the
 * {@link DateSetListener} and closes the sheet.
 * <ul>
 * <li>(context, currentDate, listener, year, month, day, mode): a date (profile birthday, mode 0,
 * or entry date, mode 1); when year is 0 the start comes from currentDate ("yyyy-MM-dd" or
 * milliseconds), else today.</li>
 * <li>(context, listener, year, month, day, hour, minute, second, type): type "date" shows the
 * date, "time" hour and minute, "datetime" (or anything else) both.</li>
 * </ul>
 */
public class DateWheelDialog extends BaseDialog {

    private final DateSetListener listener;
    private final DateWheelPanel wheels;
    private final int mode;

    public DateWheelDialog(Context context, String currentDate, DateSetListener listener,
                           int year, int month, int day, int mode) {
        super(context);
        this.listener = listener;
        this.mode = mode;
        wheels = new DateWheelPanel(context, true, true, false);
        if (year <= 0 && !TextUtils.isEmpty(currentDate)) {
            Calendar calendar = parse(currentDate);
            if (calendar != null) {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        wheels.setValues(year, month, day, 0, 0, 0);
        build(mode == 0 ? "选择生日" : "选择日期");
    }

    public DateWheelDialog(Context context, DateSetListener listener, int year, int month, int day,
                           int hour, int minute, int second, String type) {
        super(context);
        this.listener = listener;
        this.mode = -1;
        boolean date = !"time".equals(type);
        boolean time = !"date".equals(type);
        wheels = new DateWheelPanel(context, date, true, time);
        wheels.setValues(year, month, day, hour, minute, second);
        build(date && time ? "选择日期时间" : time ? "选择时间" : "选择日期");
    }

    private void build(String title) {
        LinearLayout panel = createPanel();
        addTitle(panel, title);
        panel.addView(wheels, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout bar = addButtonBar(panel);
        addButton(bar, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
        addButton(bar, R.id.dialog_confirm_btn, "确定", ACCENT_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        setPanel(panel, true);
    }

    final void confirm() {
        if (listener != null) {
            listener.onDateSet(wheels.getYear(), wheels.getMonth(), wheels.getDay(), wheels.getHour(),
                    wheels.getMinute(), wheels.getSecond());
        }
        dismiss();
    }

    static Calendar parse(String text) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (text.matches("\\d{9,}")) {
                calendar.setTimeInMillis(Long.parseLong(text));
                return calendar;
            }
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(text);
            calendar.setTime(date);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }
}
