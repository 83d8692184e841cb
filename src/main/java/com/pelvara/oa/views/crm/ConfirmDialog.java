/*
 * Builds in code a full-width dialog anchored to the bottom, made of three stacked rows: a grey
 * title, a red confirm row and a cancel row. Tapping confirm dismisses the dialog and then calls
 * the OnConfirmListener; tapping cancel only dismisses it. setConfirmText can replace the default
 * confirm label at any time after construction.
 */
package com.pelvara.oa.views.crm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet that asks before acting on one CRM entry: the entry's name, a red confirm row
 * (its text set with setConfirmText) and a cancel row.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Callback that runs when the confirm row is tapped, after the dialog has already been
     * dismissed.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private final TextView confirmView;
    private final OnConfirmListener listener;

    public ConfirmDialog(Context context, String title, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
        // Must come before setContentView further down, because Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 14dp to pixels; at density 2.0 this gives 28 px of padding on every side of
        // each row.
        int padding = (int) (14 * density);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#8b9097"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        sheet.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        confirmView = new TextView(context);
        confirmView.setText("确认");
        confirmView.setTextColor(Color.RED);
        confirmView.setTextSize(16);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setPadding(padding, padding, padding, padding);
        confirmView.setOnClickListener(this);
        sheet.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancelView = new TextView(context);
        cancelView.setText("取消");
        cancelView.setTextSize(16);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(sheet);
        // Bottom gravity together with a MATCH_PARENT width pins the sheet to the bottom edge
        // across the whole screen width.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the listener can open another dialog or close the
        // screen without this dialog still showing.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }
}
