/*
 * Shows a list of dictionary entries where each row has a name and a check box. The check box
 * reflects whether an entry with the same id is in the selection list. Both lists are held by
 * reference, so the caller changes the selection and then refreshes the list; the adapter never
 * edits either list. Entries with id -1 are drawn in grey.
 */
package com.pelvara.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.DictItem;

import java.util.List;

public class CustomerDictAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;

    private final List<DictItem> mItems;
    private final List<DictItem> mSelectItems;

    public CustomerDictAdapter(Context context, List<DictItem> items, List<DictItem> selectItems) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mSelectItems = selectItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DictItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DictViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_customer_dict, parent, false);
            holder = new DictViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.item_dict_name_view);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_dict_check_box);
            // The check box ignores touches and focus, so taps reach the list row itself and its
            // checked state comes only from the selection list.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            convertView.setTag(holder);
        } else {
            holder = (DictViewHolder) convertView.getTag();
        }

        DictItem dictItem = getItem(position);

        // an entry with id -1 is shown greyed out
        if (dictItem.getId() == -1) {
            holder.nameView.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            // Reset to the normal colour, since a recycled row may still be grey from an earlier
            // -1 entry.
            holder.nameView.setTextColor(Color.parseColor("#1b1b1b"));
        }
        
        holder.nameView.setText(dictItem.getName());
        holder.checkBox.setChecked(isSelected(dictItem) != null);
        return convertView;
    }

    /**
     * Looks up the selection by id, not by object identity, and returns the selected entry itself,
     * or null when none matches; if ids repeat, the first match wins.
     */
    public DictItem isSelected(DictItem item) {
        for (DictItem i : mSelectItems) {
            if (i.getId() == item.getId()) return i;
        }
        return null;
    }
}
