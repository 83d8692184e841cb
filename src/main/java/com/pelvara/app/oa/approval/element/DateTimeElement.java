/*
 * A form element that holds a date-time as a Long millisecond value, shows it as text formatted
 * for its date type, and lets the user edit it in a time picker dialog. The change listener opens
 * the picker. The picker's callbacks write the chosen time back through setDataAndNotify with
 * true. Initial options and EventBus linkage events set the value with false. The element
 * registers on the default EventBus in init and unregisters when detached from the window, so it
 * only receives linkage events between those calls.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.CustomDateModel;
import com.pelvara.app.oa.approval.nc.event.LinkageEvent;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * description: 日期时间控件
 */
public class DateTimeElement extends BaseElement<Long, TextView> {

    /**
     * Built on the first picker request and then reused. Later requests only reset its time.
     */
    private TimePickerDialog.Builder timePickerBuilder;

    public DateTimeElement(Context context, ApprovalOptionsModel options, boolean isEdit) {
        super(context, options, isEdit);
    }

    /**
     * Returns null for a null model. The model month is passed plus one, and every callback
     * subtracts one again, so the model and the picker use month bases one apart. Seconds are
     * always rebuilt as 0.
     */
    private TimePickerDialog.Builder createPickerBuilder(CustomDateModel model) {
        if (model == null) return null;
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(context);
        builder.addFlags(getPickerMode());
        builder.setYear(model.getYear());
        builder.setMonth(model.getMonth() + 1);
        builder.setDay(model.getDay());
        builder.setMinute(model.getMinute());
        builder.setSecond(model.getSecond());
        builder.setMinuteStep(1);
        builder.setDateChangedCallback(dateChangedCallback);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View t, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                CustomDateModel dateModel = new CustomDateModel(year, month-1, day, hour, minute, 0);
                setDataAndNotify(dateModel.getTime(), true);
            }
        });
        // The negative button stores the shown time exactly like the positive button, so
        // dismissing this way still changes the value.
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View t, int year, int month, int day, int hour, int minute, int second, int halfDay) {
                CustomDateModel dateModel = new CustomDateModel(year, month - 1, day, hour, minute, 0);
                setDataAndNotify(dateModel.getTime(), true);
            }
        });
        return builder;
    }

    /**
     * Fires on each change inside the picker, so the value updates before any button is pressed.
     */
    private TimePickerDialog.DateChangedCallback dateChangedCallback = new TimePickerDialog.DateChangedCallback() {
        @Override
        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int halfDay) {
            CustomDateModel model = new CustomDateModel(year, month-1, day, hour, minute, 0);
            setDataAndNotify(model.getTime(), true);
        }
    };

    // Picker field flags for each date type
    private int getPickerMode() {
        String dateType = getType();
        switch (dateType) {
            case "datetime":
                return 31;
            case "date":
                return 7;
            case "year_month":
                return 3;
            case "time":
                return 24;
            case "day":
                return 71;
            case "hour":
                return 31;
            default:
                return 31;
        }
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater layoutInflater) {
        return createTextView(context);
    }

    @Override
    protected void bindContent(TextView view, Long value) {
        // Clearing the text lets the placeholder hint show through.
        if (value == null){
            view.setText(null);
        } else {
            CustomDateModel model = new CustomDateModel(value);
            view.setText(model.getDate(getType()));
        }
    }

    @Override
    protected void bindPlaceholder(TextView view, String hint) {
        view.setHint(hint);
    }

    @Override
    public boolean isEmpty() {
        // A stored 0 counts as empty, just like null.
        return data == null || data == 0;
    }

    @Override
    protected IChangeDataListener<Long> createChangeListener() {
        return new DateOnchangeDataListener();
    }

    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        // Only Long values and non-empty Strings are applied. Any other value type, or an empty
        // string, leaves the data untouched.
        if (options == null || options.getValue() == null) return;
        if (options.getValue() instanceof Long) {
            setDataAndNotify((Long) options.getValue(),false);
        } else if (options.getValue() instanceof String && !TextUtils.isEmpty((String) options.getValue())) {
            setDataAndNotify(StringUtils.toLong((String) options.getValue()) , false);
        }
    }

    private class DateOnchangeDataListener implements IChangeDataListener<Long> {

        @Override
        public void onDataChanged(Long data) {
            // With no value yet, the picker opens at the current time.
            if (data == null) {
                data = System.currentTimeMillis();
            }
            CustomDateModel currentModel = new CustomDateModel(data);
            if (timePickerBuilder == null) {
                timePickerBuilder = createPickerBuilder(currentModel);
            }
            // Resets the reused builder to the current value, because the builder keeps the time
            // it was first created with.
            timePickerBuilder.setTime(data);
            final TimePickerDialog dialog = timePickerBuilder.create();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        arrowView.setImageResource(R.drawable.down_arrow_icon);
    }

    @Override
    protected boolean shouldShowArrow() {
        return editable;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in init. Without it, the bus would keep delivering events
        // to a detached view.
        EventBus.getDefault().unregister(this);
    }

    @Override // 接收事件
    public void init() {
        super.init();
        EventBus.getDefault().register(this);
    }

    public void onEvent(LinkageEvent event) {
        // Matches an event meant for this element's label, or a position-keyed event whose
        // position equals this element's properties position.
        if (event.getValue().equals(getLabel())
                || (event.getValue().equals("linkage_key_from_position") && event.getPosition().equals(options.propertiesPosition()))
                ) {
            Object from = event.getPayload();
            // A null payload clears the value.
            if (from == null) {
                setDataAndNotify(null, false);
            } else if (from instanceof Long) {
                setDataAndNotify((Long) from ,false);
            } else if (from instanceof String) {
                try {
                    String dateStr = (String) from;
                    // A string without dashes is read as epoch milliseconds. A dashed string is
                    // read as a date.
                    if (!dateStr.contains("-")) {// 排除"2017-02-13"格式
                        setDataAndNotify(Long.parseLong((String) from), false);
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        // A string of exactly 19 characters fits the full "yyyy-MM-dd HH:mm:ss"
                        // pattern. Any other dashed string is parsed as a date only, giving
                        // midnight of that day.
                        if (dateStr.length() == 19) {
                            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        }
                        setDataAndNotify(dateFormat.parse((String) from).getTime(), false);
                    }
                } catch (NumberFormatException | ParseException e) {
                    // ignore
                }
            }
        }
    }

}
