/*
 * Renders a sectioned contact list for picking contacts. Header rows (view type 1) show a string,
 * and contact rows (view type 0) show a name, an avatar and a checkbox. On every bind the checkbox
 * state is read from mSelectedUsers, a collection on the base class. Each checkbox also gets a new
 * DeleteCheckChangeListener bound to this adapter, with the row position stored in its tag. The
 * current user's row keeps its place but its checkbox is hidden and disabled.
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
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PinnedHeaderDeleteAdapter extends PinnedHeaderAdapter {
    public PinnedHeaderDeleteAdapter(
            Context context,
            ArrayList<Object> mListItems,
            ArrayList<Integer> mSectionIndices,
            List<String> mSectionLetters) {
        super(context, mListItems, mSectionIndices, mSectionLetters);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String item = null;
        DeleteViewHolder viewHolder;
        final int viewType = getItemViewType(position);
        // Only a fresh row builds a holder; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new DeleteViewHolder();
            switch (viewType) {
                default:
                    break;
                case 0:
                    convertView = mLayoutInflater.inflate(
                            R.layout.item_delete_list, null);
                    viewHolder.checkBox = ((CheckBox) convertView
                            .findViewById(R.id.address_ck));
                    viewHolder.extraTextView = ((TextView) convertView
                            .findViewById(R.id.extra_state_view));
                    viewHolder.avatarView = ((ImageView) convertView
                            .findViewById(R.id.address_avatar_iv));
                    viewHolder.iconView = ((ImageView) convertView
                            .findViewById(R.id.icon_view));
                    viewHolder.subtitleView = ((TextView) convertView
                            .findViewById(R.id.subtitle_view));
                    viewHolder.dividerView = convertView
                            .findViewById(R.id.divider_view);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(
                            R.layout.item_section_header, null);
            }
            // Both layouts contain title_view, so the title field exists for headers and contacts
            // alike.
            viewHolder.titleView = ((TextView) convertView
                    .findViewById(R.id.title_view));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeleteViewHolder) convertView.getTag();
        }
        switch (viewType) {
            default:
                break;
            case 0:
                // If reading the name fails, the stack trace is printed and the title stays null.
                try {
                    item = ((ContactsModel) mListItems.get(position))
                            .getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A focusable child in a ListView row stops the row from receiving item clicks, so
                // both focus flags are cleared.
                viewHolder.checkBox.setFocusable(false);
                viewHolder.checkBox.setFocusableInTouchMode(false);
                viewHolder.checkBox.setOnCheckedChangeListener(new DeleteCheckChangeListener(this));
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.iconView.setVisibility(View.GONE);
                // The position is stored again on each bind because a recycled row shows a
                // different position each time.
                viewHolder.checkBox.setTag(position);


                // The current user cannot be selected for deletion
                if (((ContactsModel) mListItems.get(position)).getContactId().equals(YXUser.currentUser(mContext).getId())) {
                    // INVISIBLE rather than GONE keeps the checkbox's space, so this row stays
                    // aligned with the others.
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setEnabled(true);
                }
                // The checked state comes from mSelectedUsers rather than from the view, so a
                // recycled row shows the selection of the contact it now holds.
                if (mSelectedUsers.contains((ContactsModel) mListItems.get((position)))) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
                viewHolder.avatarView.setVisibility(View.VISIBLE);
                viewHolder.extraTextView.setVisibility(View.GONE);
                // The two fixed full names get bundled icons; every other contact loads its
                // avatar.
                if ("部门".equals(((ContactsModel) mListItems.get(position))
                        .getFullname())) {
                    viewHolder.avatarView.setImageResource(R.drawable.choice_sort_depart_icon);
                } else if ("群组".equals(((ContactsModel) mListItems
                        .get(position)).getFullname())) {
                    viewHolder.avatarView.setImageResource(R.drawable.choice_sort_group_icon);
                } else {
                    // Example: an avatar of "abc" gives "abc/small"; a null or empty avatar gives
                    // "".
                    String avatarUrl = (((ContactsModel) mListItems.get(position)).getAvatar() == null || TextUtils
                            .isEmpty((((ContactsModel) mListItems.get(position))
                                    .getAvatar()))) ? "" : (((ContactsModel) mListItems
                            .get(position)).getAvatar() + "/small");
                    String mAvatarUrl = avatarUrl;
                    ImageLoader.getInstance().displayImage(mAvatarUrl,
                            viewHolder.avatarView, mImageDisplayOptions);
                }

                // The divider is hidden when the next item is a header or this row is the last
                // one. With getCount() of 10, position 9 hides it.
                if (((position < getCount() - 1)
                        && (getItemViewType(position + 1) == 1))
                        || (position == getCount() - 1)) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerView
                            .setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                item = (String) mListItems.get(position);
                break;
        }
        // Contacts show their full name and headers show their string; any other view type leaves
        // the text null.
        viewHolder.titleView.setText(item);
        return convertView;
    }
}
