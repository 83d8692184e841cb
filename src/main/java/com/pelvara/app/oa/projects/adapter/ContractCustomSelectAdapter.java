/*
 * Backs a ListView of OptionsBean choices. Each row shows a name and a check box that takes no
 * clicks, and the box's state comes from a separate list of beans that are already selected.
 * getView reads the item, sets the name's color by whether its id is -1, and checks the box when
 * isSelected finds a selected bean with the same id. The single or multiple selection look is
 * applied only when a row is first inflated, so setSelectMode has to be called before the list
 * builds its rows. Both lists are kept by reference, so the caller's later edits show on the next
 * redraw.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.OptionsBean;

import java.util.List;

public class ContractCustomSelectAdapter extends BaseAdapter {
    private final List<OptionsBean> mItems;
    /**
     * Beans counted as selected. They are matched to mItems by id, not by object identity (see
     * isSelected).
     */
    private final List<OptionsBean> mSelectItems;
    private final LayoutInflater mInflater;
    /**
     * Defaults to false, which gives the multiple-selection drawable and divider until
     * setSelectMode(true) is called.
     */
    private boolean mIsSingleMode;

    public ContractCustomSelectAdapter(Context context, List<OptionsBean> items, List<OptionsBean> selectItems) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mSelectItems = selectItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public OptionsBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.customer_select_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemName = convertView.findViewById(R.id.customer_select_itemName);
            viewHolder.checkBox = convertView.findViewById(R.id.customer_select_checkbox);
            TextView itemTip = convertView.findViewById(R.id.customer_select_description);
            viewHolder.singleDivider = convertView.findViewById(R.id.divider_for_single);
            viewHolder.multiDivider = convertView.findViewById(R.id.divider_for_mult);
            // The check box takes no clicks or focus, so taps fall through to the list row and the
            // box only mirrors mSelectItems.
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setFocusable(false);
            viewHolder.checkBox.setFocusableInTouchMode(false);

            // The mode is fixed into the freshly inflated row here. A recycled convertView keeps
            // the drawable and divider it was built with.
            if (mIsSingleMode) {
                viewHolder.checkBox.setButtonDrawable(R.drawable.custom_dict_single_selector);
                viewHolder.multiDivider.setVisibility(View.GONE);
                viewHolder.singleDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setButtonDrawable(R.drawable.project_muti_check_selector);
                viewHolder.multiDivider.setVisibility(View.VISIBLE);
                viewHolder.singleDivider.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        OptionsBean item = getItem(position);
        // An id of -1 gets its own text color. Both branches set a color, so a recycled row never
        // keeps the previous item's color.
        if (item.getId() == -1) {
            viewHolder.itemName.setTextColor(Color.parseColor("#9b9b9b"));
        } else {
            viewHolder.itemName.setTextColor(Color.parseColor("#1b1b1b"));
        }
        viewHolder.itemName.setText(item.getName());
        // The checked state is reset on every bind because convertView may still carry the
        // previous item's state.
        viewHolder.checkBox.setChecked(isSelected(item) != null);
        return convertView;
    }

    /**
     * Scans the selections linearly and returns the first selected bean whose id matches, or null
     * when none does. Duplicate ids resolve to the earliest entry.
     */
    public OptionsBean isSelected(OptionsBean contractItem) {
        for (OptionsBean item : mSelectItems) {
            if (item.getId() == contractItem.getId()) {
                return item;
            }
        }
        return null;
    }

    private static class ViewHolder {
        TextView itemName;
        CheckBox checkBox;
        View singleDivider;
        View multiDivider;
    }

    /**
     * Affects only rows inflated afterwards; rows already built keep their look.
     */
    public void setSelectMode(boolean singleMode) {
        mIsSingleMode = singleMode;
    }
}
