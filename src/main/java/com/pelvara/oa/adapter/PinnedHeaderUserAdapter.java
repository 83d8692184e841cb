/*
 * Binds a sectioned list of ContactsModel rows (view type 0) and String section titles (view type
 * 1) with the radio-style member layout and no selection or status handling. Each view caches its
 * lookups in a PinnedHeaderUserViewHolder kept in its tag. Each bind then picks an avatar: fixed
 * images for the two exact names, a letter badge for type 2, or the avatar URL.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PinnedHeaderUserAdapter extends PinnedHeaderAdapter {

    public PinnedHeaderUserAdapter(Context context, ArrayList<Object> list, ArrayList<Integer> sectionIndices, List<String> sectionsList) {
        super(context, list, sectionIndices, sectionsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PinnedHeaderUserViewHolder holder = null;
        int type = getItemViewType(position);
        String text = null;
        // Views and lookups are built only when none is recycled; otherwise the holder is read
        // back from the tag and rebound below.
        if (convertView == null) {
            holder = new PinnedHeaderUserViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.layout_contacts_member_rb, null);
                    holder.nameText = (TextView) convertView.findViewById(R.id.contacts_member_name_tv);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.contacts_member_icon_iv);
                    holder.divider = convertView.findViewById(R.id.item_spit_line);
                    holder.statusText = (TextView) convertView.findViewById(R.id.contacts_status_tv);
                    holder.avatarText = (TextView) convertView.findViewById(R.id.contacts_member_icon_text_tv);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.listview_item_header, null);
                    break;
            }
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (PinnedHeaderUserViewHolder) convertView.getTag();
        }
        switch (type) {
            case 0:
                try {
                    text = ((ContactsModel) mListItems.get(position)).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int type1 = (int) ((ContactsModel) mListItems.get(position)).getType();
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                // Exact-name matches come first, so a row named "部门" or "群组" gets its fixed
                // resource image whatever its type.
                if ("部门".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                    holder.avatarImage.setImageResource(2130837711);
                } else if ("群组".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                    holder.avatarImage.setImageResource(2130837709);
                } else if (type1 == 2) {
                    holder.avatarText.setVisibility(View.VISIBLE);
                    // Type 2 rows pass an empty URI to the loader and show a badge.
                    ImageLoader.getInstance().displayImage("", holder.avatarImage, mImageDisplayOptions);
                    String groupName = ((ContactsModel) mListItems.get(position)).getFullname();
                    // The badge is the first character of the trimmed name: " Team" gives "T". An
                    // all-blank name gives "部".
                    if (groupName.trim().length() > 0) {
                        String groupNameTemp = String.valueOf(groupName.trim().charAt(0));
                        holder.avatarText.setText(groupNameTemp);
                    } else {
                        holder.avatarText.setText("部");
                    }
                } else {
                    holder.avatarText.setVisibility(View.GONE);
                    String url = "";
                    if ((((ContactsModel) mListItems.get(position)).getAvatar() != null)
                            && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getAvatar())) {
                        // A non-empty avatar becomes avatar + "/small"; without one the loader
                        // receives "".
                        url = ((ContactsModel) mListItems.get(position)).getAvatar() + "/small";
                    }
                    ImageLoader.getInstance().displayImage(url, holder.avatarImage, mImageDisplayOptions);
                }
                // The divider is hidden when the next row is a section header or this is the final
                // row, so no line is drawn under the last row of a section.
                if ((position < getCount() - 1 && getItemViewType(position + 1) == 1) || position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                text = (String) mListItems.get(position);

                break;
        }
        holder.headerText.setText(text);
        return convertView;
    }

}
