/*
 * Adapter for picking users to add. Every contact row uses one layout with a checkbox, job title,
 * avatar and status badge, while headers reuse the base layout, section lookups and pinned-header
 * logic. Contacts in mExistsContacts show an unchecked, disabled checkbox, and the rest mirror
 * mSelectedUsers. Each checkbox gets an AddUserCheckListener bound to this adapter and is tagged
 * with its row position.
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

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: PinnedHeaderAddUserAdapter 
 * @Description: 固定在头部的ListView适配器(过滤,多选)
 */
public class PinnedHeaderAddUserAdapter extends PinnedHeaderAdapter {	
	/**
	 * Copied in by setmExistsContacts and matched with contains, so ContactsModel equality decides
	 * which rows are locked.
	 */
	private ArrayList<ContactsModel> mExistsContacts = new ArrayList<ContactsModel>();
	public ArrayList<ContactsModel> getmExistsContacts() {
		return mExistsContacts;
	}

	public void setmExistsContacts(
			ArrayList<ContactsModel> mExistsContacts) {
		// Keeps this list instance and copies the elements, as setmSelectedUsers does.
		this.mExistsContacts.clear();
		this.mExistsContacts.addAll(mExistsContacts);
	}


    public PinnedHeaderAddUserAdapter(Context mContext,
                                      ArrayList<Object> mListItems, ArrayList<Integer> mListSectionPos,
                                      List<String> sectionArr) {
        super(mContext, mListItems, mListSectionPos, sectionArr);
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        AddUserViewHolder holder = null;
        final int type = getItemViewType(position);
        String title = null;
        // No layout check is needed on reuse, because every contact row shares one layout and the
        // list recycles views separately per getItemViewType.
        if (convertView == null) {
			holder = new AddUserViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mLayoutInflater.inflate(2130903197, null);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb_contact);
                    holder.mobileText = (TextView) convertView.findViewById(R.id.item_tv_contact_sub);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.item_iv_contact_avatar);
                    holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selectedIcon);
                    holder.tagText = (TextView) convertView.findViewById(R.id.tv_info_small);
                    holder.divider = convertView.findViewById(R.id.item_divider);
                    holder.statusBadge = (TextView) convertView.findViewById(R.id.tv_status_badge);
                    holder.avatarLetter = (TextView) convertView.findViewById(R.id.tv_avatar_letter);
                    // Beyond the base row views, this layout adds the job title and extraIcon.
                    holder.jobTitleText = (TextView) convertView.findViewById(R.id.item_tv_contact_position);
                    holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role_label);
                    holder.extraIcon = (ImageView) convertView.findViewById(R.id.iv_special_role);
                    break;
                case TYPE_SECTION:
                    // A header holder gets only titleText.
                    convertView = mLayoutInflater.inflate(2130903447, null);
                    break;
            }

            holder.titleText = (TextView) convertView.findViewById(R.id.list_item_section_text);

            convertView.setTag(holder);
        } else {
			holder = (AddUserViewHolder) convertView.getTag();
		}

		switch (type) {
			case TYPE_ITEM: {
                try {
                    title = ((ContactsModel) mListItems.get(position)).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Not focusable, so taps on the row still reach the list.
                holder.checkBox.setFocusable(false);
                holder.checkBox.setFocusableInTouchMode(false);
                holder.checkBox
                        .setOnCheckedChangeListener(new AddUserCheckListener(this));

                // 职位
                String jobTitle = ((ContactsModel) mListItems.get(position)).getJobTitle();
                // An empty job title hides the view and clears its text, so a recycled row shows
                // no stale title.
                if (!TextUtils.isEmpty(jobTitle)) {
                    holder.jobTitleText.setVisibility(View.VISIBLE);
                    holder.jobTitleText.setText(jobTitle);
                } else {
                    holder.jobTitleText.setVisibility(View.GONE);
                    holder.jobTitleText.setText("");
                }

                holder.checkBox.setTag(position);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.selectedIcon.setVisibility(View.GONE);

                int iType = ((ContactsModel) mListItems.get(position)).getType();
                // Shown by default; the status checks below hide it or set its text.
                holder.statusBadge.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getRoles())) {
                    try {
                        JSONArray jsonArray = new JSONArray(((ContactsModel) mListItems.get(position)).getRoles());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getString(i).equals("1")) {
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Statuses 2 and 0 show their badge text and hide and disable the checkbox.
                // Otherwise existing members win over selection: a contact in both mExistsContacts
                // and mSelectedUsers shows unchecked and disabled. Each other branch sets enabled
                // and checked explicitly, so recycled views carry no old state.
                if (((ContactsModel) mListItems.get(position)).getStatus() == 2) {
                    holder.statusBadge.setVisibility(View.VISIBLE);
                    holder.statusBadge.setText(2131231377);
                    holder.statusBadge.setTextColor(mContext.getResources().getColor(2131362162));
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                } else if (((ContactsModel) mListItems.get(position)).getStatus() == 0) {
                    holder.statusBadge.setVisibility(View.VISIBLE);
                    holder.statusBadge.setText(2131232001);
                    holder.statusBadge.setTextColor(mContext.getResources().getColor(2131362162));
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                } else {
                    holder.statusBadge.setVisibility(View.GONE);
                    holder.roleIcon.setVisibility(View.GONE);
                    holder.extraIcon.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                    if (mExistsContacts.contains(mListItems.get(position))) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setEnabled(false);
                    } else {
                        if (mSelectedUsers.contains(mListItems.get(position))) {
                            holder.checkBox.setEnabled(true);
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setEnabled(true);
                            holder.checkBox.setChecked(false);
                        }
                    }
                }

                //不需要mobileText(手机号)
                holder.avatar.setVisibility(View.VISIBLE);
                holder.mobileText.setVisibility(View.GONE);
                holder.avatarLetter.setVisibility(View.GONE);
                //用户头像
                String avatarUrl = ((ContactsModel) mListItems.get(position)).getAvatar() != null && !TextUtils.isEmpty(((ContactsModel) mListItems.get(position)).getAvatar()) ? ((ContactsModel) mListItems.get(position)).getAvatar() + "/small" : "";
                // getAvatar() with "/small" appended, or an empty string when no avatar is set.
                ImageLoader.getInstance().displayImage(avatarUrl, holder.avatar, mImageDisplayOptions);

                // Same divider rule as the base class: hidden before a header and on the last row.
                if ((position < (getCount() - 1) && getItemViewType(position + 1) == TYPE_SECTION) ||
                        position == getCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case TYPE_SECTION: {
                title = (String) mListItems.get(position);
                break;
            }
        }
        // title is null for a contact row whose getFullname threw, which clears the text.
        holder.titleText.setText(title);
        return convertView;
    }
}
