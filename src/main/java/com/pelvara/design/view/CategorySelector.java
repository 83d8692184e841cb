package com.pelvara.design.view;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelvara.design.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Category menu under a title: tapping the title opens the list of categories, and picking one
 * makes it the selected category and tells the listener its id and name. The first category is
 * selected at the start.
 */
public class CategorySelector {

    /**
     * A category: the id handed to the listener and the name shown.
     */
    public static class CategoryItem {
        public int id;
        public String name;

        public CategoryItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public interface OnTypeChangedListener {
        void onTypeChanged(int id, String name);
    }

    private final List<CategoryItem> items;
    private final OnTypeChangedListener listener;
    private final ListPopupWindow popupWindow;
    private int selectedIndex = 0;
    private boolean enabled = true;

    public CategorySelector(Context context, final TextView titleView, List<CategoryItem> items,
                            OnTypeChangedListener listener) {
        this.items = items == null ? new ArrayList<CategoryItem>() : items;
        this.listener = listener;
        List<String> names = new ArrayList<>();
        for (CategoryItem item : this.items) {
            names.add(item.name);
        }
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        popupWindow.setAnchorView(titleView);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                select(position, true);
            }
        });
        titleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (enabled && !CategorySelector.this.items.isEmpty()) {
                    popupWindow.setSelection(selectedIndex);
                    popupWindow.show();
                }
            }
        });
    }

    /**
     * Whether tapping the title opens the menu; it does from the start.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void enable(boolean enabled) {
        setEnabled(enabled);
    }

    public void setup(boolean enabled) {
        setEnabled(enabled);
    }

    public void setSelectable(boolean selectable) {
        setEnabled(selectable);
    }

    /**
     * Selects the category at the index and tells the listener.
     */
    public void select(int index) {
        select(index, true);
    }

    /**
     * Selects the category at the index; the listener is told only when notify is set. An index
     * outside the list is ignored.
     */
    public void select(int index, boolean notify) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        if (notify && listener != null) {
            CategoryItem item = items.get(index);
            listener.onTypeChanged(item.id, item.name);
        }
    }

    public void setSelection(int index, boolean notify) {
        select(index, notify);
    }

    public void setSelected(int index, boolean notify) {
        select(index, notify);
    }

    /**
     * Name of the selected category, or null when there are none.
     */
    public String getSelectedName() {
        return items.isEmpty() ? null : items.get(selectedIndex).name;
    }

    public String getSelectedTitle() {
        return getSelectedName();
    }

    public String getSelectedText() {
        return getSelectedName();
    }

    public String getSelectedTypeName() {
        return getSelectedName();
    }

    public String getCurrentName() {
        return getSelectedName();
    }

    public String getCurrentTitle() {
        return getSelectedName();
    }

    public String getCurrentText() {
        return getSelectedName();
    }
}
