/*
 * Registers itself as the anchor's click listener and builds a fresh PopupWindow from the items on
 * each tap, so the list reflects the current selection. The selected item is the state shared
 * between the anchor handler and the row handlers. A tap on the anchor while the popup shows
 * closes it instead of opening another.
 */
package com.pelvara.oa.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down choice attached to a title view: a tap on the anchor lists the items below it, and
 * picking one makes it the selection and tells the listener (which updates the anchor's text).
 * The first item starts selected.
 */
public class OptionMenu implements View.OnClickListener {

    public interface OptionMenuItemClickListener {
        void onMenuItemClicked(MenuItem item);
    }

    private final Activity activity;
    private final View anchor;
    private final List<MenuItem> items;
    private final OptionMenuItemClickListener listener;
    private MenuItem selected;
    private PopupWindow popup;

    public OptionMenu(Activity activity, View anchor, List<MenuItem> items, OptionMenuItemClickListener listener) {
        this.activity = activity;
        this.anchor = anchor;
        this.items = items;
        this.listener = listener;
        // An empty list leaves no selection, and getSelectedTitle then returns an empty string.
        this.selected = items.isEmpty() ? null : items.get(0);
        anchor.setOnClickListener(this);
    }

    public MenuItem getSelectedItem() {
        return selected;
    }

    public String getSelectedTitle() {
        return selected == null ? "" : selected.title;
    }

    @Override
    public void onClick(View v) {
        // Toggle: a tap while the list is open only closes it.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final MenuItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.title);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER);
            // Items are compared by reference; the selected one gets the blue highlight and the
            // others dark text.
            row.setTextColor(item == selected ? Color.parseColor("#3c8ce7") : Color.parseColor("#1d1d1d"));
            row.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup.dismiss();
                    // The selection is updated before the listener runs, so getSelectedItem inside
                    // the callback already returns the new item.
                    selected = item;
                    if (listener != null) {
                        listener.onMenuItemClicked(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The popup is 160 dp wide and, through the last argument, focusable, so outside touches
        // and back presses reach it.
        popup = new PopupWindow(list, (int) (160 * density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The x offset centers the popup under the anchor. An anchor 400 px wide at density 2
        // gives (400 - 320) / 2 = 40 px.
        popup.showAsDropDown(anchor, (anchor.getWidth() - (int) (160 * density)) / 2, 0);
    }
}
