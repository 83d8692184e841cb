/*
 * Shows contacts for multi-selection, one row per contact with a checkbox, and keeps the checked
 * state per row position in a SparseBooleanArray. getView draws each contact's name, up to its
 * first customer names, and the box state. It then attaches a per-position click listener that
 * gets this adapter. getSelectedContacts walks the same positions to collect the ids of checked
 * contacts in list order. Section lookups use the first character of each contact's sort letters,
 * so every contact needs non-empty sort letters.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.List;

public class SelectContactAdapter extends BaseAdapter implements SectionIndexer {
    protected LayoutInflater layoutInflater;
    List<ContactModel> mList;
    /**
     * Set through setCallback and only stored here. The click listener gets the adapter and can
     * reach it.
     */
    ContactSelectionCallback callback;
    int selectCount = 0;
    // 每个位置的选中状态
    SparseBooleanArray map = new SparseBooleanArray();

    /**
     * Every initial position starts unchecked. SparseBooleanArray also returns false for keys it
     * never stored.
     */
    public SelectContactAdapter(List<com.pelvara.oa.model.CrmModel.ContactModel> mList, Context context) {
        this.mList = mList;
        this.layoutInflater = (LayoutInflater) LayoutInflater
                .from(context);

        for (int i = 0; i < mList.size(); i++) {
            map.put(i, false);
        }
    }


    /**
     * Only the list is swapped. Checked states stay keyed by position, so a new list inherits the
     * old checks at the same indexes unless initMap is called.
     */
    public void updatelistview(List<com.pelvara.oa.model.CrmModel.ContactModel> coo) {
        this.mList = coo;
        notifyDataSetChanged();
    }

    /**
     * 按初始长度来进行map的数值初始化
     *
     * @param len
     */
    public void initMap(int len) {
        // Resets positions 0 to len-1 to unchecked. Keys at len and above keep their state.
        for (int i = 0; i < len; i++) {
            map.put(i, false);
        }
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
        SelectContactViewHolder holder = null;

        if (convertView == null) {

            holder = new SelectContactViewHolder();
            convertView = layoutInflater.inflate(R.layout.contact_select_list_item_layout, null);

            convertView.setClickable(true);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.detail = (TextView) convertView.findViewById(R.id.detail);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);

        } else {
            holder = (SelectContactViewHolder) convertView.getTag();
        }

        holder.name.setText(mList.get(position).getName());
        holder.checkBox.setChecked(map.get(position));
        // Customer names are joined with line breaks. The first name is always shown, but later
        // names are appended only when there are fewer than 3. For example, 2 customers show both
        // names, while 3 or more show just the first.
        int length = mList.get(position).getCustomer() != null ? mList.get(position).getCustomer().size() : 0;
        StringBuilder sb = new StringBuilder();
        if(mList.get(position).getCustomer()!=null){
        if ( length > 0)
            sb.append(((CustomerModel) mList.get(position).getCustomer().get(0)).getName());
        for ( int i=1; i < length && length < 3; i ++)
            sb.append("\n" + ((CustomerModel) mList.get(position).getCustomer().get(i)).getName());
        }
        holder.detail.setText(sb.toString());

        // 给List Item设置点击事件
        convertView.setOnClickListener(new ContactItemClickListener(SelectContactAdapter.this,position));

        return convertView;
    }

    public void setCallback(ContactSelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object[] getSections() {

        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first position whose upper-cased first sort letter equals the section code,
        // or -1 when none matches. For example, section 65 matches a contact whose sort letters
        // start with "a" or "A".
        for (int i = 0; i < getCount(); i++) {

            if (mList.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提供字母索引 , 根据position获取分类的首字母的Char ASCII值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first character code without upper-casing, so "a" gives 97 while "A"
        // gives 65.
        return mList.get(position).getSortLetters().charAt(0);
    }

    public long[] getSelectedContacts() {
        // The first pass counts the checked positions to size the array. This local count hides
        // the field of the same name.
        int selectCount = 0;
        for ( int i = 0; i < mList.size(); i ++) {
            if ( map.get(i) )
                selectCount ++;
        }
        long[] result = new long[selectCount];

        selectCount = result.length;
        // The array is filled from the back with a pre-decrement, so ids keep list order. For
        // example, if positions 1 and 3 of 4 are checked, i=3 writes result[1] and i=1 writes
        // result[0].
        for ( int i = mList.size() - 1; i >= 0; i --) {
            if ( map.get(i) )
                result[--selectCount] = mList.get(i).getId();
        }
        return result;
    }
}
