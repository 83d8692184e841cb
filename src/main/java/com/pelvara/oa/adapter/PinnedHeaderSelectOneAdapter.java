/*
 * Binds rows of a sectioned single-choice contact list using the radio-style member layout and no
 * checkbox. ContactsModel rows are view type 0 and String section titles view type 1. Views and
 * their DefaultViewHolder are created once and reused through the view tag. Each contact row gets
 * a job title, a gray status label for types 0 and 1 with status 2 or 0, an avatar image or badge,
 * and a divider that ends each section. The binding relies on mListItems, mLayoutInflater,
 * mContext and mImageDisplayOptions, which are not declared here and so come from
 * PinnedHeaderDefaultAdapter.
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

public class PinnedHeaderSelectOneAdapter extends PinnedHeaderDefaultAdapter {

    public PinnedHeaderSelectOneAdapter(Context context, ArrayList<Object> list, ArrayList<Integer> sectionIndices, List<String> sectionsList) {
        super(context, list, sectionIndices, sectionsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DefaultViewHolder holder = null;
        int type = getItemViewType(position);
        String text = null;
        // Inflation and view lookups happen once per new view; a recycled view supplies its holder
        // through the tag, so every field set below must be set again on each bind.
        if (convertView == null) {
            holder = new DefaultViewHolder();
            switch (type) {
                case 0:
                    convertView = mLayoutInflater.inflate(R.layout.layout_contacts_member_rb, null);
                    holder.nameText = (TextView) convertView.findViewById(R.id.contacts_member_name_tv);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.contacts_member_icon_iv);
                    holder.divider = (View) convertView.findViewById(R.id.item_spit_line);
                    holder.statusText = (TextView) convertView.findViewById(R.id.contacts_status_tv);
                    holder.avatarText = (TextView) convertView.findViewById(R.id.contacts_member_icon_text_tv);
                    holder.jobTitleText = (TextView) convertView.findViewById(R.id.contacts_hide_position_tv);
                    holder.positionImage = (ImageView)convertView.findViewById(R.id.contacts_member_position_iv);
                    holder.employeeImage = (ImageView)convertView.findViewById(R.id.contacts_member_isEmployee_iv);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.listview_item_header, null);
                    break;
            }
            holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
            convertView.setTag(holder);
        } else {
            holder = (DefaultViewHolder) convertView.getTag();
        }
        switch (type) {
            case 0:
                // A thrown exception is printed and leaves text null, so headerText ends up
                // cleared for this row.
                try {
                    text = ((ContactsModel) mListItems.get(position)).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jobTitle = ((ContactsModel) mListItems.get(position)).getJobTitle();
                // null and "" both hide the job title, and the text is cleared so a recycled row
                // shows no stale value.
                if (!TextUtils.isEmpty(jobTitle)) {
                    holder.jobTitleText.setVisibility(View.VISIBLE);
                    holder.jobTitleText.setText(jobTitle);
                } else {
                    holder.jobTitleText.setVisibility(View.GONE);
                    holder.jobTitleText.setText("");
                }
                int type1 = (int) ((ContactsModel) mListItems.get(position)).getType();
                // Only types 0 and 1 can show a status label. Status 2 and 0 pick their string and
                // gray text; any other status, like any other type, hides the label and both
                // icons.
                if (type1 == 0 || type1 == 1) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    // Roles is parsed as a JSON array and scanned until an element equals "1". A
                    // parse failure is printed and binding continues.
                    if(!TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getRoles())){
                        try {
                            JSONArray rolesArray = new JSONArray(((ContactsModel) mListItems.get(position)).getRoles());
                            int length = rolesArray.length();
                            for(int i = 0;i < length; i++){
                                String role = rolesArray.getString(i);
                                if(role.equals("1")){
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                        holder.statusText.setText(R.string.contacts_status_0006);
                        holder.statusText.setTextColor(mContext.getResources().getColor(R.color.common_gray_text_color));
                    } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                        holder.statusText.setText(R.string.contacts_status_0005);
                        holder.statusText.setTextColor(mContext.getResources().getColor(R.color.common_gray_text_color));
                    } else {
                        holder.statusText.setVisibility(View.GONE);
                        holder.positionImage.setVisibility(View.GONE);
                        holder.employeeImage.setVisibility(View.GONE);
                    }
                } else {
                    holder.statusText.setVisibility(View.GONE);
                    holder.positionImage.setVisibility(View.GONE);
                    holder.employeeImage.setVisibility(View.GONE);
                }
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                if ("部门".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                    holder.avatarText.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("drawable://2130837711", holder.avatarImage, mImageDisplayOptions);
                } else if ("群组".equals(((ContactsModel) mListItems.get(position)).getFullname())) {
                    holder.avatarText.setVisibility(View.GONE);
                    holder.avatarImage.setImageResource(2130837709);
                } else if (type1 == 2 || "11".equals(String.valueOf(type1))) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_head_img, holder.avatarImage, mImageDisplayOptions);
                    String groupName = ((ContactsModel) mListItems.get(position)).getFullname();
                    holder.avatarText.setVisibility(View.VISIBLE);
                    // A null name becomes "" and falls back to "部"; otherwise the badge is the
                    // first character of the trimmed name, e.g. " Finance" gives "F".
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

                    // With a non-empty avatar the URL is avatar + "/small". With none, type 5 gets
                    // a fixed resource and other types pass "" to the loader.
                    String url = "";
                    if ((((ContactsModel) mListItems.get(position)).getAvatar() != null)
                            && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getAvatar())) {
                        url = ((ContactsModel) mListItems.get(position)).getAvatar() + "/small";
                    }
                    if (TextUtils.isEmpty(url) && type1 == 5) {
                        holder.avatarImage.setImageResource(2130837709);
                    } else {
                        ImageLoader.getInstance().displayImage(url, holder.avatarImage, mImageDisplayOptions);
                    }

                }

                // The divider is hidden when the next row is a header or this is the last row.
                // With 4 rows and a header at 2, rows 1 and 3 hide it.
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
