package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * Picks a schedule reminder: none, on time, 5/15/30 minutes, 1/2 hours, 1/2 days or a week
 * before. The result listener gets the row's position, label and value (the offset in ms before
 * the start as text: "-1" none, "0" on time, "-900000" a quarter of an hour before) and the sheet
 * closes.
 */
public class ReminderDialog extends BaseDialog {

    public interface Result {
        void callback(int position, String name, String value);
    }

    private static final long MINUTE = 60L * 1000;
    public static final long[] VALUES = {-1, 0, -5 * MINUTE, -15 * MINUTE, -30 * MINUTE, -60 * MINUTE,
            -120 * MINUTE, -24 * 60 * MINUTE, -2 * 24 * 60 * MINUTE, -7 * 24 * 60 * MINUTE};
    private static final int[] LABELS = {R.string.schedule_remind_no, R.string.schedule_remind_ontime,
            R.string.schedule_remind_5mins, R.string.schedule_remind_15mins, R.string.schedule_remind_30mins,
            R.string.schedule_remind_1hours, R.string.schedule_remind_2hours, R.string.schedule_remind_1days,
            R.string.schedule_remind_2days, R.string.schedule_remind_1weeks};

    private Result resultListener;

    public ReminderDialog(Context context) {
        super(context);
        LinearLayout panel = createPanel();
        for (int i = 0; i < VALUES.length; i++) {
            final int position = i;
            addOption(panel, 0, context.getString(LABELS[i]), TEXT_COLOR, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
        addOption(panel, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }

    public void setResultListener(Result listener) {
        this.resultListener = listener;
    }

    final void select(int position) {
        dismiss();
        if (resultListener != null) {
            resultListener.callback(position, getContext().getString(LABELS[position]), String.valueOf(VALUES[position]));
        }
    }

    /** The label of a reminder offset (ms before the start); an unknown offset gives "". */
    public static String getRemindText(Context context, long offset) {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == offset) {
                return context.getString(LABELS[i]);
            }
        }
        return "";
    }

}
