/*
 * Builds the rows of a sectioned contact list for picking a scope: ContactsModel rows (view type
 * 0) and String section titles (view type 1). getView reuses the holder kept in the view tag. It
 * then decides per row whether a checkbox is offered: none for rows named exactly "部门" or "群组", a
 * disabled placeholder for status 2, status 0 or, when isSelfFilter is set, the signed-in user.
 * showCheckBox is applied last and can hide a checkbox that is still visible. The avatar comes
 * from fixed resources, a text badge or the loaded avatar URL, and a divider closes each section.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PinnedHeaderScopeAdapter extends PinnedHeaderAdapter implements AbsListView.OnScrollListener, Filterable {

    /**
     * A value of 1 keeps an offered checkbox visible; any other value hides it after the status
     * rules have run.
     */
    private int showCheckBox = 1;

    /**
     * When true, the row whose contact id equals the current user's id cannot be selected.
     */
    private boolean isSelfFilter = false;

    public PinnedHeaderScopeAdapter(Context context, ArrayList<Object> list, ArrayList<Integer> sectionIndices, List<String> sectionsList) {
        super(context, list, sectionIndices, sectionsList);
    }

    /**
     * Sets only showCheckBox; isSelfFilter stays false.
     */
    public PinnedHeaderScopeAdapter(Context context, ArrayList<Object> list, ArrayList<Integer> sectionIndices, List<String> sectionsList, int showCheckBox) {
        super(context, list, sectionIndices, sectionsList);
        this.showCheckBox = showCheckBox;
    }

    /**
     * Sets only isSelfFilter; showCheckBox stays 1, so these constructors never set both options.
     */
    public PinnedHeaderScopeAdapter(Context context, ArrayList<Object> list, ArrayList<Integer> sectionIndices, List<String> sectionsList, boolean selfFilter) {
        super(context, list, sectionIndices, sectionsList);
        isSelfFilter = selfFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScopeViewHolder holder = null;
        int type = getItemViewType(position);
        String text = null;
        if (convertView == null) {
            holder = new ScopeViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.layout_contacts_member, null);
                    holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_member_select_cb);
                    holder.nameText = (TextView) convertView.findViewById(R.id.contacts_member_name_tv);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.contacts_member_icon_iv);
                    holder.statusImage = (ImageView) convertView.findViewById(R.id.contacts_member_status_iv);
                    holder.divider = convertView.findViewById(R.id.item_spit_line);
                    holder.statusText = (TextView) convertView.findViewById(R.id.contacts_status_tv);
                    holder.jobTitleText = (TextView) convertView.findViewById(R.id.contacts_hide_position_tv);
                    holder.avatarText = (TextView) convertView.findViewById(R.id.contacts_member_icon_text_tv);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.listview_item_header, null);
                    break;
            }
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (ScopeViewHolder) convertView.getTag();
            // On reuse the status label is hidden first, so it is visible only when a branch below
            // shows it again.
            if (holder.statusText != null) {
                holder.statusText.setVisibility(View.GONE);
            }
        }
        switch (type) {
            case 0:
                try {
                    text = ((ContactsModel) mListItems.get(position)).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jobTitle = ((ContactsModel) mListItems.get(position)).getJobTitle();
                if (!TextUtils.isEmpty(jobTitle)) {
                    holder.jobTitleText.setVisibility(View.VISIBLE);
                    holder.jobTitleText.setText(jobTitle);
                } else {
                    holder.jobTitleText.setVisibility(View.GONE);
                    holder.jobTitleText.setText("");
                }
                holder.selectCheckBox.setFocusable(false);
                holder.selectCheckBox.setFocusableInTouchMode(false);
                // A new listener and the row position replace what a recycled row left; the
                // listener is in place before setChecked below, so a state change made while
                // binding reaches it.
                holder.selectCheckBox.setOnCheckedChangeListener(new ScopeCheckedChangeListener(this));
                holder.selectCheckBox.setTag(position);
                int type1 = (int) ((ContactsModel) mListItems.get(position)).getType();
                // Rows whose name is exactly "部门" or "群组" get no checkbox and show statusImage,
                // and they skip the selection and status rules. If getFullname threw, text is null
                // and neither name matches.
                if ("部门".equals(text) || "群组".equals(text)) {
                    holder.selectCheckBox.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.VISIBLE);
                } else {
                    // Type 3 rows show statusImage next to their checkbox; other types hide it.
                    if (type1 == 3) {
                        holder.statusImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusImage.setVisibility(View.GONE);
                    }
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                    if (mSelectedUsers.contains((ContactsModel) mListItems.get(position))) {
                        holder.selectCheckBox.setChecked(true);
                    } else {
                        holder.selectCheckBox.setChecked(false);
                    }
                    // The status checks come before the self check, so the current user with
                    // status 0 or 2 shows the status label. Both statuses use the same background
                    // here and leave an INVISIBLE, disabled checkbox.
                    if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(R.string.contacts_status_0006);
                        holder.statusText.setBackgroundResource(R.drawable.contacts_status_0);
                        holder.selectCheckBox.setEnabled(false);
                        holder.selectCheckBox.setVisibility(View.INVISIBLE);
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(R.string.contacts_status_0005);
                        holder.statusText.setBackgroundResource(R.drawable.contacts_status_0);
                        holder.selectCheckBox.setEnabled(false);
                        holder.selectCheckBox.setVisibility(View.INVISIBLE);
                    } else if (isSelfFilter && ((ContactsModel) mListItems.get(position)).getContactId().equals(YXUser.currentUser(mContext).getId())) {
                        holder.statusText.setVisibility(View.INVISIBLE);
                        holder.selectCheckBox.setEnabled(false);
                        holder.selectCheckBox.setVisibility(View.INVISIBLE);
                    } else {
                        if (holder.statusText != null) {
                            holder.statusText.setVisibility(View.GONE);
                        }
                        holder.selectCheckBox.setEnabled(true);
                        holder.selectCheckBox.setVisibility(View.VISIBLE);
                    }
                }
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                // Only a checkbox still VISIBLE is affected. With showCheckBox 0 a selectable row
                // loses its checkbox and its space, while a disabled row keeps its INVISIBLE
                // placeholder.
                if (holder.selectCheckBox.getVisibility() == View.VISIBLE) {
                    if (showCheckBox == 1) {
                        holder.selectCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectCheckBox.setVisibility(View.GONE);
                    }
                }
                // The avatar is chosen in order: the two exact names get fixed resource images,
                // types 2, 3 and 11 get the default head image with a badge, and any other row
                // loads its avatar URL.
                if ("部门".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                    holder.avatarText.setVisibility(View.GONE);
                    holder.avatarImage.setImageResource(2130837711);
                } else if ("群组".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                    holder.avatarText.setVisibility(View.GONE);
                    holder.avatarImage.setImageResource(2130837709);
                } else if (type1 == 2 || type1 == 3 || "11".equals(String.valueOf(type1))) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_head_img, holder.avatarImage, mImageDisplayOptions);
                    String groupName = ((ContactsModel) mListItems.get(position)).getFullname();
                    holder.avatarText.setVisibility(View.VISIBLE);
                    // A null name becomes "", which falls back to "部"; otherwise the badge is the
                    // first character of the trimmed name, e.g. " Ops" gives "O".
                    if (groupName != null) {
                        groupName = groupName.trim();
                    } else {
                        groupName = "";
                    }
                    if (groupName != null && groupName.length() > 0) {
                        holder.avatarText.setText(groupName.substring(0, 1));
                    } else {
                        holder.avatarText.setText("部");
                    }
                } else {
                    holder.avatarText.setVisibility(View.GONE);
                    String url = "";
                    if ((((ContactsModel) mListItems.get(position)).getAvatar() != null)
                            && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getAvatar())) {
                        url = ((ContactsModel) mListItems.get(position)).getAvatar() + "/small";
                    }
                    // A type 5 row without an avatar gets a fixed resource image; any other row
                    // without one passes "" to the loader, and a row with one loads avatar +
                    // "/small".
                    if (TextUtils.isEmpty(url) && type1 == 5) {
                        holder.avatarImage.setImageResource(2130837709);
                    } else {
                        ImageLoader.getInstance().displayImage(url, holder.avatarImage, mImageDisplayOptions);
                    }
                }
                // The divider is hidden when the next row is a section header or this is the last
                // row, so each section ends without a line.
                if ((position < getCount() - 1 && getItemViewType(position + 1) == 1) || position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                // A header row holds its section title as a String, and headerText below shows it.
                text = (String) mListItems.get(position);
                break;
        }
        holder.headerText.setText(text);
        return convertView;
    }
}
