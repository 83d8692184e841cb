/*
 * Fills a ListView with DictItem rows, each showing a name, an optional description and a
 * checkbox. The checkbox is checked when an item with the same id is in the selected list. That
 * list is held by reference, so callers change the selection by editing it and refreshing the
 * adapter. Single or multiple mode sets the checkbox drawable and which divider is visible, but
 * only when a row is first inflated.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.DictItem;

import java.util.List;

/**
 * 字典条目适配器
 */
public class CrmDictAdapter extends BaseAdapter {
    /**
     * Held by reference and never null-checked, so it must be non-null before getCount runs.
     */
    private final List<DictItem> mItems;
    /**
     * Read on every bind to decide each checkbox state; this adapter never adds to it or removes
     * from it.
     */
    private final List<DictItem> mSelectItems;
    private final LayoutInflater mInflater;

    /**
     * Read only when a row is inflated, so setSelectMode must be called before the list first
     * draws. Recycled rows keep the look they were created with.
     */
    private boolean mIsSingleMode;

    public CrmDictAdapter(Context context, List<DictItem> items, List<DictItem> selectItems) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mSelectItems = selectItems;
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public DictItem getItem(int i) {
        return this.mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids stay stable only while the item list is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_select_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.customer_select_itemName);
            holder.checkBox = convertView.findViewById(R.id.customer_select_checkbox);
            holder.descriptionView = convertView.findViewById(R.id.customer_select_description);
            holder.singleDivider = convertView.findViewById(R.id.divider_for_single);
            holder.multDivider = convertView.findViewById(R.id.divider_for_mult);
            // The checkbox takes neither clicks nor focus, so taps reach the list row's item click
            // handler and the checked state follows only the selection list.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            // 当前选择为单选
            if (mIsSingleMode) {
                holder.checkBox.setButtonDrawable(R.drawable.crm_dict_single_selector);
                holder.multDivider.setVisibility(View.GONE);
                holder.singleDivider.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setButtonDrawable(R.drawable.crm_dict_mult_selector);
                holder.multDivider.setVisibility(View.VISIBLE);
                holder.singleDivider.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DictItem dictItem = this.getItem(position);
        // An id of -1 gets one text colour and every other id gets another.
        if (dictItem.getId() == -1) {
            holder.nameView.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            holder.nameView.setTextColor(Color.parseColor("#1b1b1b"));
        }
        holder.nameView.setText(dictItem.getName());

        // A row counts as selected when isSelected finds a match; the returned item itself is not
        // used here.
        boolean isSelected = isSelected(dictItem) != null;
        holder.checkBox.setChecked(isSelected);

        if (TextUtils.isEmpty(dictItem.getDescription())) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(dictItem.getDescription());
        }
        return convertView;
    }

    /**
     * Matches by id, not by object identity, and returns the first selected item with that id, or
     * null when there is none. It scans the whole selection on each call, so every row bind costs
     * one pass over that list.
     */
    public DictItem isSelected(DictItem item) {
        for (DictItem selectedItem : mSelectItems) {
            if (selectedItem.getId() == item.getId()) {
                return selectedItem;
            }
        }
        return null;
    }

    public void setSelectMode(boolean isSingleMode) {
        mIsSingleMode = isSingleMode;
    }

    /**
     * Caches the row's views in the inflated view's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView descriptionView;
        CheckBox checkBox;
        View singleDivider;
        View multDivider;
    }
}
