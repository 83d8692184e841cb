/*
 * Builds the sheet in code: one centered text row per report title plus a final cancel row, in a
 * white vertical layout shown full width at the bottom of the screen. Each row dismisses the
 * dialog and, except cancel, passes its index to the listener.
 */
package com.pelvara.oa.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Bottom sheet that asks which report to write: daily (0), weekly (1), monthly (2) or research
 * (3), with a cancel row.
 */
public class ActionSheet extends Dialog {

    public interface ActionListener {
        void onAction(int index);
    }

    private ActionListener actionListener;

    public ActionSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        int[] titles = {R.string.daily_report, R.string.weekly_report, R.string.monthly_report, R.string.research_report};
        // The <= bound runs one step past the titles, making index 4 the cancel row.
        for (int i = 0; i <= titles.length; i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(i < titles.length ? context.getString(titles[i]) : "取消");
            row.setTextSize(16);
            row.setTextColor(Color.parseColor("#1d1d1d"));
            row.setGravity(Gravity.CENTER);
            // Vertical padding is 14dp converted to pixels, e.g. 42 px at density 3.
            row.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs; the listener field is read at
                    // click time, so one set after construction is still used.
                    dismiss();
                    if (index < 4 && actionListener != null) {
                        actionListener.onAction(index);
                    }
                }
            });
            sheet.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(sheet);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
}
