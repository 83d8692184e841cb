/*
 * Renders a sectioned contact list of header strings (view type 1) and ContactsModel rows (view
 * type 0), deciding for each contact which indicators to show. Contacts of type 0 or 1 get a root
 * icon, an admin icon or a pending-status label, chosen from getRoot, the roles JSON checked by
 * isAdmin, and getStatus. The avatar is chosen by two fixed full names first, then by type. Types
 * 2 and 11 show a default image with the name's first character on top, and all other types load
 * the avatar URL. Each branch sets the visibility of the views it controls, because recycled rows
 * would otherwise keep the previous row's state.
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

import org.json.JSONArray;
import org.json.JSONException;

public class PinnedHeaderDefaultAdapter extends PinnedHeaderAdapter {
    public PinnedHeaderDefaultAdapter(
            Context context,
            ArrayList<Object> mListItems,
            ArrayList<Integer> mSectionIndices,
            List<String> mSectionLetters) {
        super(context, mListItems, mSectionIndices, mSectionLetters);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String item = null;
        int viewType = getItemViewType(position);
        DefaultViewHolder viewHolder;
        // Only a fresh row builds a holder; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new DefaultViewHolder();
            switch (viewType) {
                default:
                    break;
                case 0:
                    convertView = mLayoutInflater.inflate(
                            R.layout.item_address_list, null);
                    viewHolder.extraTextView = ((TextView) convertView
                            .findViewById(R.id.extra_state_view));
                    viewHolder.avatarView = ((ImageView) convertView
                            .findViewById(R.id.address_avatar_iv));
                    viewHolder.dividerView = convertView
                            .findViewById(R.id.divider_view);
                    viewHolder.statusView = ((TextView) convertView
                            .findViewById(R.id.status_view));
                    viewHolder.letterView = ((TextView) convertView
                            .findViewById(R.id.department_avatar_tv));
                    viewHolder.jobTitleView = ((TextView) convertView
                            .findViewById(R.id.job_title_view));
                    viewHolder.rootIconView = ((ImageView) convertView
                            .findViewById(R.id.department_avatar_iv1));
                    viewHolder.roleIconView = ((ImageView) convertView
                            .findViewById(R.id.department_avatar_iv2));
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
            viewHolder = (DefaultViewHolder) convertView.getTag();
        }
        switch (viewType) {
            default:
                break;
            case 0:
                try {
                    item = ((ContactsModel) mListItems.get(position))
                            .getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null or empty job title hides the line and clears its text, so a recycled row
                // shows no earlier title.
                final String title = ((ContactsModel) mListItems.get(position))
                        .getJobTitle();
                if (TextUtils.isEmpty(title)) {
                    viewHolder.jobTitleView.setVisibility(View.GONE);
                    viewHolder.jobTitleView.setText("");
                } else {
                    viewHolder.jobTitleView.setVisibility(View.VISIBLE);
                    viewHolder.jobTitleView.setText(title);
                }


                // Only types 0 and 1 carry status indicators; any other type hides the status
                // label and both icons.
                int type = ((ContactsModel) mListItems.get(position)).getType();
                if (type == 0 || type == 1) {
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    // Empty roles skip parsing and count as not admin.
                    final boolean hasAdmin = !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getRoles()) ? isAdmin(((ContactsModel) mListItems.get(position)).getRoles()) : false;
                    // Root comes before admin: getRoot() must equal "true" and the status must be
                    // neither 2 nor 0. For example, root "true" with status 1 shows the root icon
                    // even if the roles contain "1".
                    if (((ContactsModel) mListItems.get(position)).getRoot().equals("true") && ((ContactsModel) mListItems.get(position)).getStatus() != 2 && ((ContactsModel) mListItems.get(position)).getStatus() != 0) {
                        viewHolder.statusView.setVisibility(View.GONE);
                        viewHolder.rootIconView.setVisibility(View.VISIBLE);
                        viewHolder.rootIconView.setImageResource(R.drawable.icon_boss);
                        viewHolder.roleIconView.setVisibility(View.GONE);
                    } else if (hasAdmin && ((ContactsModel) mListItems.get(position)).getStatus() != 2 && ((ContactsModel) mListItems.get(position)).getStatus() != 0) {
                        viewHolder.statusView.setVisibility(View.GONE);
                        viewHolder.rootIconView.setVisibility(View.GONE);
                        viewHolder.roleIconView.setVisibility(View.VISIBLE);
                        viewHolder.roleIconView.setImageResource(R.drawable.icon_admin);
                    } else {
                        // The icon views are checked for null before they are hidden here.
                        if (viewHolder.rootIconView != null) {
                            viewHolder.rootIconView.setVisibility(View.GONE);
                            viewHolder.roleIconView.setVisibility(View.GONE);
                        }
                        // Statuses 2 and 0 each get their own label text in the same colour; the
                        // label was made visible at the start of this block.
                        if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                            viewHolder.statusView.setText(R.string.join_contact_waiting);
                            viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.hz_blue_btn));
                        } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                            viewHolder.statusView.setText(R.string.waiting_verify);
                            viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.hz_blue_btn));
                        } else {
                            // Any other status hides the label and both icons.
                            viewHolder.statusView.setVisibility(View.GONE);
                            viewHolder.rootIconView.setVisibility(View.GONE);
                            viewHolder.roleIconView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    viewHolder.statusView.setVisibility(View.GONE);
                    viewHolder.rootIconView.setVisibility(View.GONE);
                    viewHolder.roleIconView.setVisibility(View.GONE);
                }

                viewHolder.avatarView.setVisibility(View.VISIBLE);
                viewHolder.extraTextView.setVisibility(View.GONE);
                viewHolder.letterView.setVisibility(View.GONE);
                // The two fixed full names are checked before the type, so a row with either name
                // gets its bundled icon whatever its type.
                if ("部门".equals(((ContactsModel) mListItems.get(position))
                        .getFullname())) {
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + R.drawable.choice_sort_depart_icon,
                            viewHolder.avatarView, mImageDisplayOptions);
                } else if ("群组".equals(((ContactsModel) mListItems
                        .get(position)).getFullname())) {
                    viewHolder.avatarView.setImageResource(R.drawable.choice_sort_group_icon);
                } else if (type == 2
                        || "11".equals(String.valueOf(type))) {
                    // Departments show the first letter of their name over a default icon
                    ImageLoader.getInstance().displayImage(
                            "drawable://" + R.drawable.icon,
                            viewHolder.avatarView, mImageDisplayOptions);
                    final String depName = ((ContactsModel) mListItems
                            .get(position)).getFullname();
                    viewHolder.letterView.setVisibility(View.VISIBLE);
                    // Example: "  Sales " trims to "Sales" and shows "S"; a null or blank name
                    // shows the fixed one-character fallback.
                    String wantName = depName != null ? depName.trim() : "";
                    if (wantName != null && wantName.length() > 0) {
                        wantName = wantName.substring(0, 1);
                    } else {
                        wantName = "部";
                    }
                    viewHolder.letterView.setText(wantName);
                } else {
                    viewHolder.letterView.setVisibility(View.GONE);
                    // Example: an avatar of "abc" gives "abc/small"; a null or empty avatar gives
                    // "".
                    String avatarUrl = (((ContactsModel) mListItems.get(position)).getAvatar() == null || TextUtils
                            .isEmpty((((ContactsModel) mListItems.get(position))
                                    .getAvatar()))) ? "" : (((ContactsModel) mListItems
                            .get(position)).getAvatar() + "/small");
                    // Type 5 with no avatar sets the group icon directly instead of passing an
                    // empty URI to the loader.
                    if (TextUtils.isEmpty(avatarUrl) && type == 5) {
                        viewHolder.avatarView.setImageResource(R.drawable.choice_sort_group_icon);
                    } else {
                        ImageLoader.getInstance().displayImage(avatarUrl,
                                viewHolder.avatarView, mImageDisplayOptions);
                    }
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

        // Contacts show their full name and headers show their string.
        viewHolder.titleView.setText(item);
        return convertView;
    }

    // Roles are a JSON array of strings; role "1" marks an administrator
    private boolean isAdmin(String roles) {
        boolean isAdmin = false;
        if (!TextUtils.isEmpty(roles)) {
            try {
                // A parse failure prints the stack trace and returns false. Otherwise the first
                // element equal to "1" ends the loop with true, so ["3","1"] gives true and ["2"]
                // gives false.
                JSONArray array = new JSONArray(roles);
                for (int i = 0; i < array.length(); i++) {
                    if (array.getString(i).equals("1")) {
                        isAdmin = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isAdmin;
    }
}
