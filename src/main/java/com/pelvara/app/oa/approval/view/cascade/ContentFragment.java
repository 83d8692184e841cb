/*
 * Shows one level of a cascade dialog as a list of names and reports taps through a callback. The
 * state and callback are handed in by newInstance and kept in plain fields rather than in fragment
 * arguments, so they are set only when the fragment is created through that factory. Each tap
 * passes the level, the index, the name and the item to the callback, which decides what happens
 * next.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动对话框中的一页, 显示某一级的元素, 选中项高亮
 */
public class ContentFragment extends Fragment {

    private CascadeDialog.FragmentState state;
    private CascadeCallback callback;

    public static ContentFragment newInstance(CascadeDialog.FragmentState state, CascadeCallback callback) {
        ContentFragment fragment = new ContentFragment();
        fragment.state = state;
        fragment.callback = callback;
        return fragment;
    }

    public String getTitle() {
        return state == null ? null : state.title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // Missing state or items gives an empty list; the click handler reads this same list, so
        // tapped positions match the rows.
        final List<CascadeData> items = state == null || state.items == null ? new ArrayList<CascadeData>() : state.items;
        List<String> names = new ArrayList<>();
        for (CascadeData item : items) {
            // Null items or names show as empty rows, so row positions still line up with items.
            names.add(item == null || item.name == null ? "" : item.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows reuse the adapter's default TextView; only the row at selectedIndex is
                // highlighted, so an index outside the list highlights none.
                TextView view = (TextView) super.getView(position, convertView, parent);
                // 选中项以蓝色标出
                view.setTextColor(position == state.selectedIndex ? Color.parseColor("#289bf0") : Color.parseColor("#333333"));
                view.setPadding(Utils.dp2px(16.0F), 0, Utils.dp2px(16.0F), 0);
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CascadeData item = items.get(position);
                if (callback != null) {
                    // A null item passes a null name and a null item to the callback.
                    callback.onItemSelected(state.level, position, item == null ? null : item.name, item);
                }
            }
        });
        return listView;
    }
}
