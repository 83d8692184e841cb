/*
 * Builds the rows of a sectioned contact list in which each item is either a ContactsModel row
 * (view type 0) or a String section title (view type 1), as the casts in getView show. A view is
 * inflated and its lookups cached in a ReportViewHolder only when none is recycled. Every call
 * then rebinds the row: job title, a selection checkbox synced from the inherited mSelectedUsers,
 * a status label that disables selection, an avatar or one-character badge, and a divider.
 * mListItems, mSelectedUsers, mLayoutInflater and mImageDisplayOptions are not declared here and
 * come from PinnedHeaderAdapter.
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

public class PinnedHeaderReportAdapter extends PinnedHeaderAdapter {
    public PinnedHeaderReportAdapter(Context context, ArrayList<Object> list, ArrayList<Integer> sectionIndices, List<String> sectionsList) {
        super(context, list, sectionIndices, sectionsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        int type = getItemViewType(position);
        String text = null;
        // Layouts are inflated and child views looked up once per new view; a recycled view brings
        // its holder back through the tag, so each field below must be reset on every bind.
        if (convertView == null) {
            holder = new ReportViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.layout_contacts_member, null);
                    holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_member_select_cb);
                    holder.nameText = (TextView) convertView.findViewById(R.id.contacts_member_name_tv);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.contacts_member_icon_iv);
                    holder.statusImage = (ImageView) convertView.findViewById(R.id.contacts_member_status_iv);
                    holder.memberCountText = (TextView) convertView.findViewById(R.id.contacts_group_member_count_tv);
                    holder.divider = convertView.findViewById(R.id.item_spit_line);
                    holder.statusText = (TextView) convertView.findViewById(R.id.contacts_status_tv);
                    holder.avatarText = (TextView) convertView.findViewById(R.id.contacts_member_icon_text_tv);
                    holder.jobTitleText = (TextView) convertView.findViewById(R.id.contacts_hide_position_tv);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.listview_item_header, null);
                    break;
            }
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }
        switch (type) {
            case 0:
                // A thrown exception is printed and leaves text null, so the shared header text at
                // the end is cleared for this row.
                try {
                    text = ((ContactsModel) mListItems.get(position)).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jobTitle = ((ContactsModel) mListItems.get(position)).getJobTitle();
                // TextUtils.isEmpty treats null and "" alike, so both hide the job title; the text
                // is also cleared so a recycled row shows no stale title.
                if (!TextUtils.isEmpty(jobTitle)) {
                    holder.jobTitleText.setVisibility(View.VISIBLE);
                    holder.jobTitleText.setText(jobTitle);
                } else {
                    holder.jobTitleText.setVisibility(View.GONE);
                    holder.jobTitleText.setText("");
                }
                // Keeping the checkbox non-focusable lets the row itself still take focus and list
                // item clicks.
                holder.selectCheckBox.setFocusable(false);
                holder.selectCheckBox.setFocusableInTouchMode(false);
                // A new listener and the current position replace whatever a recycled row left.
                // The listener is attached before setChecked below, so a change of checked state
                // made while binding reaches it.
                holder.selectCheckBox.setOnCheckedChangeListener(new ReportCheckedChangeListener(this));
                holder.selectCheckBox.setTag(position);
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.GONE);
                // The checked state is taken from mSelectedUsers on every bind because a recycled
                // checkbox keeps the state of the row it last showed.
                if (mSelectedUsers.contains((ContactsModel) mListItems.get(position))) {
                    holder.selectCheckBox.setChecked(true);
                } else {
                    holder.selectCheckBox.setChecked(false);
                }
                // Status 2 and status 0 each show a label with their own string and background and
                // make the checkbox disabled and INVISIBLE, so it keeps its space. Any other
                // status hides the label and re-enables the checkbox, undoing an earlier bind.
                if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(R.string.contacts_status_0006);
                    holder.statusText.setBackgroundResource(R.drawable.contacts_status_0_1);
                    holder.selectCheckBox.setEnabled(false);
                    holder.selectCheckBox.setVisibility(View.INVISIBLE);
                } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(R.string.contacts_status_0005);
                    holder.statusText.setBackgroundResource(R.drawable.contacts_status_0);
                    holder.selectCheckBox.setEnabled(false);
                    holder.selectCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    if (holder.statusText != null) {
                        holder.statusText.setVisibility(View.GONE);
                    }
                    holder.selectCheckBox.setEnabled(true);
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                }
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                holder.avatarText.setVisibility(View.GONE);
                // Types 2 and 11 get the default head image plus a text badge; every other type
                // loads its avatar. The string check matches only when type1 is 11.
                int type1 = (int) ((ContactsModel) mListItems.get(position)).getType();
                if (type1 != 2 && !"11".equals(String.valueOf(type1))) {
                    holder.avatarText.setVisibility(View.GONE);
                    // A null or empty avatar leaves url empty, so the loader gets ""; otherwise
                    // "/small" is appended, e.g. "avatars/42" becomes "avatars/42/small".
                    String url = "";
                    if ((((ContactsModel) mListItems.get(position)).getAvatar() != null)
                            && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getAvatar())) {
                        url = ((ContactsModel) mListItems.get(position)).getAvatar() + "/small";
                    }
                    ImageLoader.getInstance().displayImage(url, holder.avatarImage, mImageDisplayOptions);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_head_img, holder.avatarImage, mImageDisplayOptions);
                    String groupName = ((ContactsModel) mListItems.get(position)).getFullname();
                    holder.avatarText.setVisibility(View.VISIBLE);
                    // A null, empty or blank name falls back to "部" as the badge.
                    if (groupName != null && groupName.trim().length() > 0) {
                        // The badge is the first character of the trimmed name: " Sales " gives
                        // "S".
                        holder.avatarText.setText(groupName.trim().substring(0, 1));
                    } else {
                        holder.avatarText.setText("部");
                    }
                }
                // The divider is hidden under the last row of a section, that is when the next row
                // is a header or this is the final row. With 5 rows and a header at position 3,
                // rows 2 and 4 hide it and rows 0 and 1 show it.
                if ((position < getCount() - 1 && getItemViewType(position + 1) == 1) || position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // A header row stores its section title as a String at its position, and that
                // title goes to headerText below.
                text = (String) mListItems.get(position);
                break;
        }
        holder.headerText.setText(text);
        return convertView;
    }
}
