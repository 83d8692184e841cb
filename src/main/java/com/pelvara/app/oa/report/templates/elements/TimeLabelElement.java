/*
 * Builds a single form row that shows a date for a day, week or month and lets the user pick a new
 * one. createView reads the stored time from the model, formats it by mode and caches the inflated
 * view. A click launches DateSelectActivity, and its callback rewrites the shared time and content
 * fields and the label. showDatePicker uses the context and label that createView stores, so it
 * only works after createView has run.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.activity.DateSelectActivity;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.utils.ReportDateUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.text.ParseException;
import java.util.GregorianCalendar;

public class TimeLabelElement extends AbstractElement {
    /**
     * Applied once inside createView, so setIconRes has to be called before the view is first
     * built.
     */
    private int iconRes = R.drawable.schedule_selector_associate_bg;
    /**
     * Read by createView to format the label and by the picker callback to parse its result, so
     * setMode should come before createView; a later change only affects the picker.
     */
    private int mode = 1;
    private String content = "";
    /**
     * Epoch milliseconds. It holds the construction time until restoreTime replaces it with the
     * model's stored value.
     */
    private long time = System.currentTimeMillis();

    /**
     * Transient, so Java serialization skips these view references; createView fills them.
     */
    transient Context context;
    transient View rootView;
    transient TextView detailText;

    public TimeLabelElement(EModel model) {
        super(model);
    }


    @Override
    public View createView(ViewGroup parent) {
        // The view is built only once; later calls return it without re-reading the model or
        // reformatting the label.
        if (rootView != null) {
            return rootView;
        }
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = parent.getContext();
        rootView = inflater.inflate(R.layout.layout_detail_item_common, parent, false);
        // Must run before the switch below, which formats the restored time.
        restoreTime();
        ImageView iconView = rootView.findViewById(R.id.item_img);
        iconView.setImageResource(iconRes);
        TextView nameView = rootView.findViewById(R.id.item_title);
        nameView.setText(model.getName());
        detailText = rootView.findViewById(R.id.item_detail);
        // The shown text describes the day, week or month of the restored time, in the picker's
        // form. Any mode other than 1 to 3 shows an empty label.
        GregorianCalendar restored = new GregorianCalendar();
        restored.setTimeInMillis(time);
        switch (mode) {
            case 1:
                content = DateUtils.format(time, "yyyy年M月d日") + " " + ReportDateUtils.getWeekdayName(restored.getTime());
                break;
            case 2:
                // A clone goes to formatMonday, so formatWeekEndThisWeek receives a separate
                // calendar object.
                content = ReportDateUtils.formatMonday((GregorianCalendar) restored.clone()) + "-" + ReportDateUtils.formatWeekEndThisWeek(restored);
                break;
            case 3:
                content = DateUtils.format(time, "yyyy年M月");
                break;
            default:
                content = "";
                break;
        }
        detailText.setText(content);
        View line = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        ImageView optionIcon = rootView.findViewById(R.id.item_option_icon);
        optionIcon.setImageResource(R.drawable.schedule_arrow_right);
        // The picker is wired up only when the element is editable; otherwise the arrow is hidden
        // and clicks do nothing.
        if (isEditable()) {
            if (!TextUtils.isEmpty(model.getSimpleProperty())) {
                nameView.setHint(model.getSimpleProperty());
            }
            optionIcon.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showDatePicker();
                }
            });
        } else {
            optionIcon.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Parses the model's simple content as a millisecond value. Empty content keeps the current
     * field value, and a result of 0 falls back to the current time.
     */
    private void restoreTime() {
        if (!TextUtils.isEmpty(model.getSimpleContent())) {
            time = StringUtils.toLong(model.getSimpleContent());
        }
        if (time == 0) {
            time = System.currentTimeMillis();
        }
    }

    /**
     * Passes the mode and the label's current text to the picker, so the picker opens on the value
     * the user sees.
     */
    private void showDatePicker() {
        Intent intent = DateSelectActivity.getIntent(context, mode, detailText.getText().toString().trim(),
                new DateSelectActivity.CallBack() {
                    @Override
                    public void onDateSelected(String showStr, String dbStr, int flag) {
                        // For flag -1 the time ignores dbStr and is rebuilt from the current date,
                        // formatted for the mode and parsed back. A ParseException is only logged,
                        // which leaves time unchanged while the label still updates below.
                        if (flag == -1) {
                            switch (mode) {
                                case 1:
                                    try {
                                        time = StringUtils.parseDate(ReportDateUtils.formatToday());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    try {
                                        time = StringUtils.parseDate(ReportDateUtils.formatMonday(new GregorianCalendar()));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 3:
                                    try {
                                        time = StringUtils.parseMonth(ReportDateUtils.formatCurrentMonth());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } else {
                            // Day and week results are parsed as a date; mode 3 and any other mode
                            // are parsed as a month.
                            if (mode == 1 || mode == 2) {
                                try {
                                    time = StringUtils.parseDate(dbStr);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    time = StringUtils.parseMonth(dbStr);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The label takes the picker's showStr directly instead of being
                        // reformatted from time.
                        content = showStr;
                        detailText.setText(content);
                    }
                });
        context.startActivity(intent);
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, because time always holds a value.
        return false;
    }

    @Override
    public void hideLayout() {
        // Does nothing before createView has built the row.
        if (rootView != null) {
            Utils.highlightView(rootView.findViewById(R.id.items_layout));
        }
    }

    /**
     * Before createView this is the construction time, not the model's stored value.
     */
    public long getTime() {
        return time;
    }

    /**
     * Empty until createView has run, and stays empty for a mode outside 1 to 3 unless the picker
     * sets it.
     */
    public String getContent() {
        return content;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * @param mode 1 日报、2周报、3月报
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
