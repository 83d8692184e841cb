/*
 * Builds a PopupWindow whose content is a vertical list of TextView rows made in code, one per
 * title. Each row's click handler captures its position, dismisses the popup and then reports that
 * position to the optional listener. A subclass only chooses the titles, and their order defines
 * the indexes.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small drop-down menu of titled entries; a tap closes it and hands the entry's index to the
 * listener.
 */
public class MenuPopupBase extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int index);
    }

    public MenuPopupBase(Context context, String[] titles, final OnMenuItemClickListener listener) {
        super(context);
        // Sizes are in dp scaled by the screen density. At density 2, the 16/12 dp padding becomes
        // 32/24 px and the 150 dp width becomes 300 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.parseColor("#333333"));
        for (int i = 0; i < titles.length; i++) {
            // Final copy of i, so each row's anonymous listener keeps its own index.
            final int index = i;
            TextView row = new TextView(context);
            row.setText(titles[i]);
            row.setTextSize(15);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback closes the menu even if the listener opens
                    // another screen.
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(index);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth((int) (150 * density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that, together with outside-touchable, a touch outside
        // the menu can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
