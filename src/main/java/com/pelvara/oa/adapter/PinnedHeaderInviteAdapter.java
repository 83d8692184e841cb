/*
 * Binds an invite list of contacts grouped under section headers, with view type 0 for
 * ContactsModel rows and 1 for title strings. When mIsCheckable is set, each contact's check box
 * and status label follow getStatus(), except rows named "部门" or "群组", which show a fixed selected
 * marker instead. Type 6 contacts also show their mobile number, and that block then overrides the
 * status label. The checked state comes from mSelectedUsers, and each box's tag holds its row
 * position for InviteItemCheckedListener.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 带复选框邀请列表Adapter
 *
 */

public class PinnedHeaderInviteAdapter extends PinnedHeaderAdapter {
    public PinnedHeaderInviteAdapter(Context context, ArrayList<Object> listItems,
                                     ArrayList<Integer> sectionIndicesByGroup, List<String> sectionLettersByGroup) {
        super(context, listItems, sectionIndicesByGroup, sectionLettersByGroup);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = null;
        int type = getItemViewType(position);
        InviteItemViewHolder viewHolder = null;
        if (convertView == null) {
            // Contact rows cache the check box, phone, status, line and selected-marker views;
            // header rows fill only titleView.
            viewHolder = new InviteItemViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.invite_list_item, null);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    viewHolder.phoneView = (TextView) convertView.findViewById(R.id.phone);
                    viewHolder.statusView = (TextView) convertView.findViewById(R.id.status);
                    viewHolder.lineView = convertView.findViewById(R.id.line);
                    viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.has_selected);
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
            viewHolder = (InviteItemViewHolder) convertView.getTag();
        }
        switch (type) {
            case 0:
                ContactsModel model = null;
                try {
                    model = (ContactsModel) this.mListItems.get(position);
                    item = model.getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int type2 = ((ContactsModel) mListItems.get(position)).getType();

                if (mIsCheckable) {
                    // Keeping the box unfocusable lets ListView still deliver clicks to the row
                    // itself.
                    viewHolder.checkBox.setFocusable(false);
                    viewHolder.checkBox.setFocusableInTouchMode(false);
                    // The listener is attached before setChecked below, so restoring a recycled
                    // box's state can invoke it.
                    viewHolder.checkBox.setOnCheckedChangeListener(new InviteItemCheckedListener(this));
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.checkBox.setTag(position);
                    // This matches on the display name, not the contact type: rows titled "部门" or
                    // "群组" get the selected marker and no check box.
                    if ("部门".equals(item) || "群组".equals(item)) {
                        viewHolder.checkBox.setVisibility(View.GONE);
                        viewHolder.selectedView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.checkBox.setVisibility(View.VISIBLE);
                        viewHolder.selectedView.setVisibility(View.GONE);

                        // The checked state is rebuilt on every bind from mSelectedUsers, using
                        // ContactsModel equality.
                        if (mSelectedUsers.contains((ContactsModel) mListItems.get(position))) {
                            viewHolder.checkBox.setChecked(true);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                        }
                        // Statuses 2 and 0 show a labelled badge with different text and
                        // backgrounds, -1 and 3 hide the label, and 1 makes the box invisible. Any
                        // other status leaves the label and box as the recycled view had them.
                        if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {

                            viewHolder.statusView.setVisibility(View.VISIBLE);
                            viewHolder.statusView.setText(R.string.InviteActivity_OLD_USER);
                            viewHolder.statusView.setBackgroundResource(R.drawable.round_rect_invite);
                            viewHolder.checkBox.setEnabled(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {

                            viewHolder.statusView.setVisibility(View.VISIBLE);
                            viewHolder.statusView.setText(R.string.CheckInviteListActivity_INVIED);
                            viewHolder.statusView.setBackgroundResource(R.drawable.round_rect_invized);
                            viewHolder.checkBox.setEnabled(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == -1) {
                            viewHolder.statusView.setVisibility(View.GONE);
                            viewHolder.checkBox.setEnabled(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == 3) {
                            viewHolder.statusView.setVisibility(View.GONE);
                            viewHolder.checkBox.setEnabled(true);
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == 1) {
                            viewHolder.statusView.setVisibility(View.GONE);
                            viewHolder.checkBox.setEnabled(true);
                            // INVISIBLE rather than GONE keeps the space the box takes, so the row
                            // layout does not shift.
                            viewHolder.checkBox.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // This block runs after the check-box block, so for type 6 the status decides the
                // label again: 1 shows the invite text, -1, 0 and 3 hide it, and any other value
                // leaves it visible with its previous text.
                if (type2 == 6) {
                    viewHolder.phoneView.setVisibility(View.VISIBLE);
                    viewHolder.phoneView.setText(((ContactsModel) mListItems.get(position)).getMobile());
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    if (((ContactsModel) mListItems.get(position)).getStatus() == -1) {
                        viewHolder.statusView.setText(R.string.ContractsFragment_HAS_JOIN);
                        viewHolder.statusView.setVisibility(View.GONE);
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                        viewHolder.statusView.setVisibility(View.GONE);
                        viewHolder.statusView.setText(R.string.ContractsFragment_HAS_JOIN);
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == 1) {
                        viewHolder.statusView.setText(R.string.ContractsFragment_INVITE);
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == 3) {
                        viewHolder.statusView.setVisibility(View.GONE);
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == -1) {
                        viewHolder.statusView.setVisibility(View.GONE);
                    }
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
        // Header rows show their string item; contact rows show the full name, or null if reading
        // the model failed.
        viewHolder.titleView.setText(item);
        return convertView;
    }
}
