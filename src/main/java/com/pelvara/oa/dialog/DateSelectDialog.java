package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * Picks the day (mode 0, and 1 for a week: any day of it) or the month (mode 2) of a report
 * overview. The confirm button hands year, zero-based month and day (1 in month mode) to the
 * {@link DateSetListener}; hour, minute and second are 0.
 */
public class DateSelectDialog extends BaseDialog {

    public static final int MODE_DAY = 0;
    public static final int MODE_WEEK = 1;
    public static final int MODE_MONTH = 2;

    private final DateSetListener listener;
    private final DateWheelPanel wheels;
    private final int mode;

    public DateSelectDialog(Context context, DateSetListener listener, int year, int month, int day, int mode) {
        super(context);
        this.listener = listener;
        this.mode = mode;
        wheels = new DateWheelPanel(context, true, mode != MODE_MONTH, false);
        wheels.setValues(year, month, mode == MODE_MONTH ? 1 : day, 0, 0, 0);
        LinearLayout panel = createPanel();
        addTitle(panel, mode == MODE_MONTH ? "选择月份" : "选择日期");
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
            listener.onDateSet(wheels.getYear(), wheels.getMonth(), mode == MODE_MONTH ? 1 : wheels.getDay(), 0, 0, 0);
        }
        dismiss();
    }
}
