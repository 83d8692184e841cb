/*
 * Shows customers for single selection, one row per customer with its name, a status line and a
 * checkbox. A row is checked when its id equals that of the selected customer passed in. Row
 * clicks go to a CustomerItemClickListener built with this adapter and the row's model.
 * getSelectCustomer returns whatever mSelectedItem currently holds. Section lookups use the first
 * character of each customer's sort letters.
 */
package com.pelvara.oa.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.manager.CustomerStatusManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.List;

/**
 * 客户选择适配器
 *
 */
public class SelectCustomerAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * 布局辅助
     */
    private LayoutInflater layoutInflater;
    /**
     * 数据源
     */
    private List<com.pelvara.oa.model.CrmModel.CustomerModel> mList;
    /**
     * 选中的数据
     */
    CustomerModel mSelectedItem;

    /**
     * selectedItem may be null, meaning no row starts checked.
     */
    public SelectCustomerAdapter(List<com.pelvara.oa.model.CrmModel.CustomerModel> mList, Activity context, CustomerModel selectedItem) {
        this.mList = mList;
        this.mSelectedItem = selectedItem;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void updatelistview(List<com.pelvara.oa.model.CrmModel.CustomerModel> coo) {
        this.mList = coo;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        // The model is read before the view is prepared because the inflation branch also stores
        // it on the row.
        CustomerModel model = mList.get(position);
        SelectCustomerViewHolder holder = null;
        if (convertView == null) {
            holder = new SelectCustomerViewHolder();

            convertView = layoutInflater.inflate(R.layout.customer_select_list_item_layout, null);
            convertView.setClickable(true);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The checkbox is made unfocusable and unclickable so taps reach the row's own click
            // listener instead of toggling the box directly.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            holder.checkBox.setClickable(false);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
            // This tag is written only when the row is first inflated, so a recycled row keeps,
            // under this key, the model it was created for.
            convertView.setTag(R.id.crm_report_status,model);
        } else {
            holder = (SelectCustomerViewHolder) convertView.getTag();
        }

        holder.name.setText(model.getName());
        // The status line is built from a fixed prefix plus the name that CustomerStatusManager
        // returns for the model's status value.
        holder.status.setText("客户状态：" + CustomerStatusManager.getInstance().getStatus(model.getStatus()).getName());
        // Matching is by id, not object identity, so a selection carried over from an earlier list
        // still checks the matching row.
        if (mSelectedItem != null && mSelectedItem.getId() == model.getId()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }


        // 给List Item设置点击事件
        convertView.setOnClickListener(new CustomerItemClickListener(this, model));

        return convertView;
    }
    
    public CustomerModel getSelectCustomer () {
        return mSelectedItem;
    }

    /**
     * 提供字母索引 , 根据position获取分类的首字母的Char ASCII值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the first sort character as its raw code, without upper-casing.
        return mList.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first position whose upper-cased first sort letter equals the section code,
        // or -1 when none matches.
        for (int i = 0; i < getCount(); i++) {

            if (mList.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {

        return null;
    }
}
