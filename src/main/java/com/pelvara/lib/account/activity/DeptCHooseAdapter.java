/*
 * Lists a flat array of department tree items, indenting each one by its depth and marking the
 * ones that have children. An item's depth is the length of its parent-id array. An item shows the
 * arrow when the item right after it is deeper, so the array must be in tree order, with children
 * directly after their parent. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.pelvara.lib.account.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.DeptTree;

class DeptCHooseAdapter extends BaseAdapter {


    public class ViewHolder {
        public TextView spaceView;
        public TextView nameView;
        public ImageView arrowView;
    }

    private LayoutInflater inflater;
    /**
     * Kept as passed in; getCount reads its length, and getView reads one position ahead to decide
     * the arrow.
     */
    private DeptTree.Item[] items;

    public DeptCHooseAdapter(LayoutInflater inflater, DeptTree.Item[] items) {
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DeptTree.Item item = items[i];
        ViewHolder holder;
        // A new row is inflated and its three views cached in the tag. A recycled row reuses the
        // cached holder, so every field below must be reset on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_choose_dept, viewGroup, false);
            holder.spaceView = convertView.findViewById(R.id.textview_choosedept_space);
            holder.nameView = convertView.findViewById(R.id.textview_choosedept_name);
            holder.arrowView = convertView.findViewById(R.id.imageview_choosedept_next);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Null parent ids count as depth 0. Each level adds four spaces, so an item with two
        // parent ids gets eight spaces.
        int parentIdsLen = item.getParentIds() != null ? item.getParentIds().length : 0;
        String space = "";
        for (int j = 0; j < parentIdsLen; j++) {
            space += "    ";
        }
        holder.spaceView.setText(space);
        holder.nameView.setText(item.getFullname());
        // Example: an item at depth 1 followed by one at depth 2 shows the arrow; if it is
        // followed by depth 1 or 0, the arrow is hidden. INVISIBLE keeps the arrow's space in the
        // row.
        if (i != items.length - 1) {
            DeptTree.Item nextItem = items[i + 1];
            int nextParentIdsLen = nextItem.getParentIds() != null ? nextItem.getParentIds().length : 0;
            if (parentIdsLen < nextParentIdsLen) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.INVISIBLE);
            }
        } else {
            // the last item has no children; reset a recycled view's arrow
            holder.arrowView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
