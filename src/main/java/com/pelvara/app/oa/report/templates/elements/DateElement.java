/*
 * Date or datetime form element: it shows the stored timestamp formatted according to the model's
 * type and date type. A tap opens a time picker whose result updates both timestamp and the
 * displayed text. createView reuses the inflated row but rebinds it on every call, reloading
 * timestamp from the model whenever the model has content. timestamp in milliseconds is the state
 * read by isEmpty and toElementModel, and zero or a negative value means no date.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.GregorianCalendar;

/**
 * 日期时间选择组件
 */
public class DateElement extends AbstractElement {

    /**
     * Created on the first tap and then kept, so later taps reopen the same dialog with the
     * settings it was built with.
     */
    transient TimePickerDialog pickerDialog;
    protected long timestamp;
    transient View itemView;

    public DateElement(EModel model) {
        super(model);
    }

    /**
     * 时间选择器显示字段的标志
     */
    final int pickerType() {
        // Returns the value passed to builder.addFlags: 31 for the datetime type, 3 for date type
        // 3, and 7 for date types 1 and 2 or any other value.
        if ("datetime".equals(model.getType())) { // 时间
            return 31;
        }
        int dateType = model.getDateType();
        if (dateType == 1 || dateType == 2) { // 日期
            return 7;
        } else if (dateType == 3) { // 月份
            return 3;
        }
        return 7;
    }

    /**
     * Date type 1 shows the day with its weekday, type 2 shows a week range that ReportDateUtils
     * builds from the same day, and type 3 shows only year and month. Any other date type outside
     * datetime gives an empty string.
     */
    final String formatDate(GregorianCalendar calendar) {
        if ("datetime".equals(model.getType())) { // 时间
            return DateUtils.format(calendar.getTimeInMillis(), "yyyy年MM月dd日 HH:mm");
        }
        int dateType = model.getDateType();
        if (dateType == 1) {
            // 日期
            return DateUtils.format(calendar.getTimeInMillis(), "yyyy年M月d日") + " " + DateUtils
                    .getWeekDay(calendar.getTimeInMillis());
        } else if (dateType == 2) {
            // 日期周
            return ReportDateUtils.formatWeekStart(calendar.getTime()) + "-" + ReportDateUtils.formatLastWeekEnd(
                    calendar.getTime());
        } else if (dateType == 3) {
            // 月份.
            return DateUtils.format(calendar.getTimeInMillis(), "yyyy年M月");
        }
        return "";
    }

    @Override
    public View createView(final ViewGroup parent) {
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.layout_detail_item_text, parent, false);
        }
        bindViews(parent.getContext());
        return itemView;
    }

    @Override
    public boolean isEmpty() {
        return timestamp <= 0;
    }

    @Override
    public void hideLayout() {
        if (itemView != null) {
            Utils.highlightView(itemView.findViewById(R.id.title_layout));
        }
    }

    @Override
    public ElementModel toElementModel() {
        ElementModel elementModel = new ElementModel();
        // simpleContent stays unset when no date is held. Otherwise it carries the millisecond
        // value as a decimal string.
        if (timestamp > 0) {
            elementModel.simpleContent = "" + timestamp;
        }
        elementModel.templateNodeId = model.getId();
        return elementModel;
    }

    void bindViews(final Context context) {
        TextView titleText = itemView.findViewById(R.id.element_title);
        titleText.setText(model.getName());

        String notifyHintText = model.getDescribe();
        if (!TextUtils.isEmpty(notifyHintText)) {
            TextView notifyText = itemView.findViewById(R.id.element_notify_hint);
            notifyText.setText(notifyHintText);
            notifyText.setVisibility(View.VISIBLE);
        }

        View requiredFlag = itemView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            requiredFlag.setVisibility(View.VISIBLE);
        } else {
            requiredFlag.setVisibility(View.GONE);
        }

        final TextView dataTextView = itemView.findViewById(R.id.tv_data);
        dataTextView.setVisibility(View.VISIBLE);
        // Empty model content keeps the timestamp already held, for example one set through
        // setTimestamp.
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            timestamp = StringUtils.toLong(model.getSimpleContent());
        }

        if (timestamp > 0) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(timestamp);
            dataTextView.setText(formatDate(calendar));
        }

        if (!isEditable()) {
            itemView.findViewById(R.id.element_arrow).setVisibility(View.GONE);
            return;
        }

        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            dataTextView.setHint(model.getSimpleProperty());
        }

        ImageView arrowView = itemView.findViewById(R.id.element_arrow);
        arrowView.setImageResource(R.drawable.down_arrow_icon);
        arrowView.setVisibility(View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerDialog == null) {
                    // With no value yet, the picker opens at the current time.
                    long time = timestamp <= 0 ? System.currentTimeMillis() : timestamp;
                    TimePickerDialog.Builder builder = new TimePickerDialog.Builder(context);
                    builder.addFlags(pickerType());
                    builder.setTime(time);
                    builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
                        @Override
                        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int half) {
                            // The code takes picker months as 1-based and converts them to
                            // GregorianCalendar's 0-based index, so a picked month 3 becomes index
                            // 2.
                            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
                            setTimestamp(calendar.getTimeInMillis());
                            dataTextView.setText(formatDate(calendar));
                        }
                    });
                    builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
                        @Override
                        public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int half) {
                            // Uses the same conversion as the change callback; confirming sets the
                            // value again from the button's own arguments.
                            GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
                            setTimestamp(calendar.getTimeInMillis());
                            dataTextView.setText(formatDate(calendar));
                        }
                    });
                    pickerDialog = builder.create();
                }
                // Repeated taps do not show a dialog that is already visible.
                if (!pickerDialog.isShowing()) {
                    pickerDialog.show();
                }
            }
        });
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
