/*
 * Builds a popup of two linked lists, fed by a fixed map from each first-level text to its
 * children. A first-level tap swaps the second list and clears its mark. A second-level tap marks
 * the entry, reports both texts and indices, and closes the popup. LinkageAdapter holds each
 * level's texts and selected index, and the three-level picker reuses it.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.crm.view.TwoLinkageLayout;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drop-down picker of two linked text lists: the second list shows the children of the first-level
 * choice. Picking a second-level entry reports both choices and closes the picker.
 */
public class TextTwoLinkageController {

    /**
     * Called once for each second-level tap, before the popup closes.
     */
    public interface TwoLinkageCallback {
        void onSelected(String first, int firstIndex, String second, int secondIndex);
    }

    private final List<String> firstItems = new ArrayList<>();
    /**
     * Keyed by first-level text. A text with no key gives an empty second list, because setItems
     * treats null as empty.
     */
    private final Map<String, List<String>> secondItems = new HashMap<>();
    private final LinkageAdapter firstAdapter;
    private final LinkageAdapter secondAdapter;
    private final TwoLinkageLayout linkageLayout;
    private final PopupWindow popupWindow;
    private TwoLinkageCallback callback;

    /**
     * The list and the map are copied, but the child lists inside the map are the caller's own
     * objects.
     */
    public TextTwoLinkageController(Context context, List<String> first, Map<String, List<String>> second) {
        firstItems.addAll(first);
        secondItems.putAll(second);
        firstAdapter = new LinkageAdapter(context);
        firstAdapter.setItems(firstItems);
        secondAdapter = new LinkageAdapter(context);
        // Loads the first entry's children; an empty first level leaves the second column empty.
        secondAdapter.setItems(firstItems.isEmpty() ? null : secondItems.get(firstItems.get(0)));
        firstAdapter.setSelectedPosition(0);

        linkageLayout = new TwoLinkageLayout(context);
        linkageLayout.setAdapter(firstAdapter, secondAdapter);
        linkageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstAdapter.setSelectedPosition(position);
                // Duplicate first-level texts share one map key, so they show the same children.
                secondAdapter.setItems(secondItems.get(firstItems.get(position)));
                secondAdapter.setSelectedPosition(-1);
            }
        }, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                secondAdapter.setSelectedPosition(position);
                // Read from the adapter mark, which the constructor and setSelection set to at
                // least 0.
                int firstIndex = firstAdapter.getSelectedPosition();
                if (callback != null) {
                    callback.onSelected(firstItems.get(firstIndex), firstIndex, secondAdapter.getItem(position), position);
                }
                popupWindow.dismiss();
            }
        });

        popupWindow = new PopupWindow(linkageLayout, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(300));
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setCallback(TwoLinkageCallback callback) {
        this.callback = callback;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Marks the entries with these texts as chosen; a text not in its list marks its first entry.
     */
    public void setSelection(String first, String second) {
        // Unknown texts map to index 0 through max(0, -1). Example: a first text found at 2 and a
        // second text not among its children give the marks (2, 0).
        int firstIndex = Math.max(0, firstItems.indexOf(first));
        // Nothing to mark in an empty first level, and get would fail on it.
        if (firstItems.isEmpty()) {
            return;
        }
        firstAdapter.setSelectedPosition(firstIndex);
        secondAdapter.setItems(secondItems.get(firstItems.get(firstIndex)));
        int secondIndex = Math.max(0, secondAdapter.indexOf(second));
        secondAdapter.setSelectedPosition(secondIndex);
        // The layout receives the same indices that the adapters now mark.
        linkageLayout.setSelection(firstIndex, secondIndex);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * Text list of one level; the chosen entry is drawn in the accent colour.
     */
    static class LinkageAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> items = new ArrayList<>();
        /**
         * -1 means no entry is marked, and getView then draws every row in the plain colour.
         */
        private int selectedPosition = -1;

        LinkageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the entries into its own list, so later changes to the caller's list are not
         * seen. A null argument empties the adapter.
         */
        void setItems(List<String> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        }

        /**
         * Any int is accepted. A value outside 0..count-1 leaves no row highlighted.
         */
        void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Returns -1 when the text is absent, as List.indexOf does; callers clamp that to 0.
         */
        int indexOf(String item) {
            return items.indexOf(item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter only ever creates TextViews. Only a new row
            // needs padding, since a recycled row already has it.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                int padding = Utils.dp2px(12);
                textView.setPadding(padding, padding, padding, padding);
            }
            textView.setText(items.get(position));
            // The colour is set on every call, because a recycled row may still carry the
            // highlight from another position.
            textView.setTextColor(position == selectedPosition ? Color.parseColor("#FF6450") : Color.parseColor("#333333"));
            return textView;
        }
    }
}
