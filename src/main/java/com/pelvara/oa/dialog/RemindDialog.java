/*
 * Builds the schedule reminder from BaseDialog helpers: a title, a scrolling column of tappable
 * schedule rows, and a confirm button. Row and button taps go to the listener, which decides when
 * to close; with no listener either tap just closes the dialog.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ScheduleData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The reminder of due schedules shown over the lock screen. type: 0 no schedule, 1 one, 2 several.
 * Each schedule is a row (time, content, location); a tap on a row calls
 * listener.onScheduleClick(data), the "知道了" button listener.onRemindConfirm(). The listener
 * closes the dialog (and its activity).
 */
public class RemindDialog extends BaseDialog {

    public interface OnRemindListener {
        void onScheduleClick(ScheduleData data);

        void onRemindConfirm();
    }

    private final OnRemindListener listener;
    private final int type;

    public RemindDialog(Context context, OnRemindListener listener, List<ScheduleData> schedules, int type) {
        super(context);
        this.listener = listener;
        this.type = type;
        LinearLayout panel = createPanel();
        // Only type 2 puts the count in the title, so three schedules give "日程提醒（3）"; types 0 and
        // 1 show the bare title.
        addTitle(panel, type == 2 ? "日程提醒（" + schedules.size() + "）" : "日程提醒");
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // One formatter serves every row; "MM-dd HH:mm" shows month, day, hour and minute with no
        // year, for example 03-07 09:30.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        if (schedules != null) {
            for (final ScheduleData data : schedules) {
                StringBuilder text = new StringBuilder();
                text.append(format.format(new Date(data.getStartAt())));
                // An end time of zero or less counts as absent and the row shows only the start;
                // otherwise it reads like "03-07 09:30 - 03-07 10:00".
                if (data.getEndAt() > 0) {
                    text.append(" - ").append(format.format(new Date(data.getEndAt())));
                }
                // A null content becomes an empty second line.
                text.append('\n').append(data.getContent() == null ? "" : data.getContent());
                if (!TextUtils.isEmpty(data.getLocation())) {
                    text.append('\n').append(data.getLocation());
                }
                TextView row = addOption(list, 0, text, TEXT_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RemindDialog.this.listener != null) {
                            RemindDialog.this.listener.onScheduleClick(data);
                        } else {
                            dismiss();
                        }
                    }
                });
                // Sets the row gravity so the multi-line text starts at the leading edge,
                // vertically centred.
                row.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
            }
        }
        // With a null or empty list no row was added, so a placeholder message fills the column
        // instead.
        if (list.getChildCount() == 0) {
            addMessage(list, "暂无日程");
        }
        // The column sits in a ScrollView so a long list of schedules scrolls inside the dialog.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout bar = addButtonBar(panel);
        addButton(bar, R.id.dialog_confirm_btn, "知道了", ACCENT_COLOR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RemindDialog.this.listener != null) {
                    RemindDialog.this.listener.onRemindConfirm();
                } else {
                    dismiss();
                }
            }
        });
        setPanel(panel, false);
    }

}
