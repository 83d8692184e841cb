/*
 * Shows the items of one cascade level as a tappable list and reports each tap to its listener
 * with the level's depth, the item position, its name and its children. State comes from a
 * CascadeDialog.Level through bind, not from fragment arguments, so newInstance is the way to
 * create one. The picked row is drawn in a highlight colour, and the last picked name becomes this
 * page's tab title.
 */
package com.calrovel.wbg.cascadeview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class ContentFragment extends Fragment
        implements AdapterView.OnItemClickListener {
    private static final String TAG = ContentFragment.class.getSimpleName();

    private ListView listView;

    //数据节点层级
    private int cascadeData;
    //数据源
    private List<CascadeData> items;
    //adapter
    private ItemAdapter adapter;
    //回调接口
    private OnCascadeSelectListener listener;

    private String name;

    /**
     * -1 means no row is picked, so no row matches and none is highlighted.
     */
    private int selectedIndex = -1;

    public static ContentFragment newInstance(CascadeDialog.Level level, OnCascadeSelectListener listener) {
        ContentFragment fragment = new ContentFragment();
        // Binding happens before any view exists, so adapter is still null here and bind skips the
        // refresh.
        fragment.bind(level);
        fragment.setListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_content_layout, container, false);
        listView = view.findViewById(R.id.list);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener may replace every page, this one included. Updating selectedIndex and name
        // first keeps this fragment's own state in step with the tap.
        selectedIndex = position;
        CascadeData cascadeData = items.get(position);
        if (listener != null) {
            // The name is updated only when a listener is set. Without one the tab title stays as
            // it was.
            name = cascadeData.name;
            listener.onSelected(this.cascadeData, position, cascadeData.name, cascadeData.children);
        }
        adapter.notifyDataSetChanged();
    }

    public void setListener(OnCascadeSelectListener listener) {
        this.listener = listener;
    }

    public void bind(CascadeDialog.Level level) {
        this.cascadeData = level.depth;
        this.items = level.children;
        this.selectedIndex = level.selectedIndex;
        this.name = level.name;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public String getTitle() {
        // Falls back to the placeholder text when no name is set.
        return name == null ? getString(R.string.empty_choose) : name;
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the data item; rows read items directly by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item;
            // Rows are created as plain TextViews, so a recycled convertView can safely be cast
            // back to TextView.
            if (convertView == null) {
                item = new TextView(getContext());
            } else {
                item = (TextView) convertView;
            }

            int padding = Utils.dp2px(16);
            int paddingVertical = Utils.dp2px(12);
            item.setPadding(padding, paddingVertical, padding, paddingVertical);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setBackgroundColor(getResources().getColor(R.color.white));
            // The highlight follows selectedIndex, so notifyDataSetChanged after a tap moves it to
            // the new row.
            if (position == selectedIndex) {
                item.setTextColor(Color.parseColor("#289BF0"));
            } else {
                item.setTextColor(Color.parseColor("#333333"));
            }
            item.setText(items.get(position).name);
            return item;
        }
    }
}
