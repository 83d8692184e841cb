/*
 * Offers the ways to sort the customer list in a drop-down and remembers the chosen one. The
 * options list is filled once in the constructor. The popup and its adapter are built on the first
 * show and reused, and the adapter reads selectedPosition on each draw to colour the current row.
 * A tap stores the new position, redraws the list, tells each listener and closes the window,
 * which then tells each listener of the dismiss.
 */
package com.pelvara.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort drop-down of a customer list header: the ways to order the list, the current one
 * highlighted. Listeners hear of the chosen option and of the window closing.
 */
public class SaleFunnelController {

    /**
     * Listener of the sort drop-down; both methods do nothing unless overridden.
     */
    public static abstract class Listener {
        /**
         * Called once per listener, in the order they were added, with the tapped option.
         */
        public void onSortSelected(CustomerSortOption option) {
        }

        public void onDismiss() {
        }
    }

    private final Context context;
    final List<CustomerSortOption> options = new ArrayList<>();
    final List<Listener> listeners = new ArrayList<>();
    /**
     * Index into options; 0 picks the first option, by update time descending, until the user taps
     * another.
     */
    int selectedPosition = 0;
    private PopupWindow popupWindow;
    private BaseAdapter adapter;

    public SaleFunnelController(Context context) {
        this.context = context;
        // The order of this list is the order on screen, so selectedPosition 3 means the last of
        // these four.
        options.add(new CustomerSortOption(1, "更新时间", "updatedAt", "desc", null));
        options.add(new CustomerSortOption(2, "最早更新", "updatedAt", "asc", null));
        options.add(new CustomerSortOption(3, "录入时间", "createdAt", "desc", null));
        options.add(new CustomerSortOption(4, "最后跟进", "followupAt", "desc", null));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * selectedPosition only ever takes 0 or a position tapped in the list, so it always indexes
     * one of the four options.
     */
    public CustomerSortOption getSelectedOption() {
        return options.get(selectedPosition);
    }

    public void show(View anchor) {
        // Built only once; later calls show the same window again.
        if (popupWindow == null) {
            ListView listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return options.size();
                }

                @Override
                public CustomerSortOption getItem(int position) {
                    return options.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Recycled rows keep their text size and padding; the title and colour are set
                    // on every call.
                    TextView text = (TextView) convertView;
                    if (text == null) {
                        text = new TextView(context);
                        text.setTextSize(14);
                        text.setGravity(Gravity.CENTER_VERTICAL);
                        text.setPadding(DensityUtils.dpToPx(context, 18), DensityUtils.dpToPx(context, 11),
                                DensityUtils.dpToPx(context, 18), DensityUtils.dpToPx(context, 11));
                    }
                    text.setText(getItem(position).title);
                    // Only the current option takes the main colour; the others use the plain text
                    // colour.
                    text.setTextColor(position == selectedPosition
                            ? context.getResources().getColor(R.color.main_color) : Color.parseColor("#3A414A"));
                    return text;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedPosition = position;
                    // Redrawn so the highlight moves to the new row before the window closes; the
                    // next show reuses this list.
                    adapter.notifyDataSetChanged();
                    for (Listener listener : listeners) {
                        listener.onSortSelected(options.get(position));
                    }
                    // Dismissing fires the listeners' onDismiss, after every onSortSelected has
                    // run.
                    popupWindow.dismiss();
                }
            });
            // Focusable, so an outside tap or Back closes the window without changing the choice.
            popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    for (Listener listener : listeners) {
                        listener.onDismiss();
                    }
                }
            });
        }
        popupWindow.showAsDropDown(anchor);
    }
}
