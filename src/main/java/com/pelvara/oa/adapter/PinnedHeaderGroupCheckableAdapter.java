/*
 * Binds a grouped contacts list with an optional check box on each contact, where mListItems mixes
 * ContactsModel rows (type 0) and section title strings (type 1). On every bind the check state is
 * restored from mSelectedUsers, and each box carries its row position as its tag so
 * CheckableItemCheckedListener can map changes back to the list. Departments show a fixed icon
 * with an initial, other contacts an avatar, and the divider is hidden before a header and on the
 * last row. showcheckbox, mSelectedUsers and the item list come from PinnedHeaderAdapter.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带复选的分组Adapter
 *
 */

public class PinnedHeaderGroupCheckableAdapter extends PinnedHeaderAdapter {

    public PinnedHeaderGroupCheckableAdapter(Context context, ArrayList<Object> listItems,
                                             ArrayList<Integer> sectionIndicesByGroup, List<String> sectionLettersByGroup) {
        super(context, listItems, sectionIndicesByGroup, sectionLettersByGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = null;
        int type = getItemViewType(position);
        CheckableGroupItemViewHolder viewHolder = null;
        // Only contact rows look up the check box, icon, line and initial views; header rows fill
        // just titleView.
        if (convertView == null) {
            viewHolder = new CheckableGroupItemViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.contacts_list_item, null);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                    viewHolder.lineView = convertView.findViewById(R.id.line);
                    viewHolder.initialView = (TextView) convertView.findViewById(R.id.initial);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.section_header, null);
                    break;
                default:
                    break;
            }

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CheckableGroupItemViewHolder) convertView.getTag();
        }
        String imgUrl = "";
        switch (type) {
            case 0:
                // 获取联系人
                try {
                    ContactsModel model = (ContactsModel) mListItems.get(position);
                    item = model.getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 复选
                if (showcheckbox) {
                    // showcheckbox shows or hides every contact's box at once, while the checked
                    // state is still restored below.
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
                // Keeping the box unfocusable lets the row still take list item clicks, because
                // ListView does not deliver row clicks while a child view can take focus.
                viewHolder.checkBox.setFocusable(false);
                viewHolder.checkBox.setFocusableInTouchMode(false);

                // A new listener is attached before the state is restored, so setChecked below can
                // invoke it when a recycled box changes state.
                viewHolder.checkBox.setOnCheckedChangeListener(new CheckableItemCheckedListener(this));
                // The position tag is refreshed on every bind because a recycled box may have
                // belonged to another row.
                viewHolder.checkBox.setTag(position);
                viewHolder.checkBox.setEnabled(true);
                // contains relies on ContactsModel equality, so a contact counts as selected only
                // if it compares equal to an entry in mSelectedUsers.
                if (mSelectedUsers.contains((ContactsModel) mListItems.get(position))) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }

                // The badge is reset on every bind so that a recycled department row does not keep
                // its initial on a plain contact.
                viewHolder.iconView.setVisibility(View.VISIBLE);
                viewHolder.initialView.setVisibility(View.GONE);

                int type2 = ((ContactsModel) mListItems.get(position)).getType();
                // Types 2 and 11 render as departments with a fixed drawable and an initial, or
                // "部" when the name is null, empty or only whitespace.
                if (type2 == 2 || "11".equals(String.valueOf(type2))) {
                    imgUrl = "drawable://" + R.drawable.department_icon;
                    ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iconView, mImageDisplayOptions);

                    String g2 = ((ContactsModel) mListItems.get(position)).getFullname();
                    viewHolder.initialView.setVisibility(View.VISIBLE);
                    if (g2 != null && g2.trim().length() > 0) {
                        g2 = g2.trim().substring(0, 1);
                        viewHolder.initialView.setText(g2);
                    } else {
                        viewHolder.initialView.setText("部");
                    }
                } else {
                    viewHolder.initialView.setVisibility(View.GONE);
                    // Non-department contacts always go through ImageLoader, with an empty URL
                    // when there is no avatar.
                    if (((ContactsModel) mListItems.get(position)).getAvatar() != null
                            && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position))
                            .getAvatar())) {
                        imgUrl = ((ContactsModel) mListItems.get(position)).getAvatar() + "/small";
                    }
                    ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iconView, mImageDisplayOptions);
                }
                // The divider hides when the next row is a section header or this is the last row.
                if (position < getCount() - 1 && getItemViewType(position + 1) == 1
                        || position == getCount() - 1) {
                    viewHolder.lineView.setVisibility(View.GONE);
                } else {
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                }

                break;
            case 1:
                item = (String) mListItems.get(position);
            default:
                break;
        }
        viewHolder.titleView.setText(item);
        return convertView;
    }

}
