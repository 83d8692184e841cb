/*
 * Search-result adapter that lets the user tick rows, keeping the ticked models in a list that
 * callers can seed and observe. getView inflates one of four layouts by view type, fills the row,
 * and for view types 0 to 3 calls setCheckBox, which builds each box's state from two lists:
 * models given at construction show unticked and disabled, and models in mSelectedContactsModels
 * show ticked. A row click adds the model to the selection or removes it, updates the box at once
 * and notifies the listener. The next getView rebuilds the same state from the lists, so the
 * lists, not the views, hold the selection.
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
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GlobalSearchCheckableAdapter extends GlobalSearchAdapter {

	/**
	 * Called from onClick after every toggle without a null check, so it has to be set before any
	 * row of view types 0 to 3 is clicked.
	 */
	ContactsSelectionListener mOnSelectedChangeListener;
	/**
	 * Membership is tested with List.contains, so it relies on ContactsModel equality; onClick
	 * removes a model that is already present instead of adding it again, so clicks never add a
	 * duplicate.
	 */
	List<ContactsModel>       mSelectedContactsModels = new ArrayList<>();
	/**
	 * 已经存在的数据
	 */
	private List<ContactsModel> mExistSelectedContactsModels = new ArrayList<>();
	
	public void setOnSelectedChangeListener(ContactsSelectionListener listener) {
		this.mOnSelectedChangeListener = listener;
	}
	
	/**
	 * Copies the given models into the adapter's own list instead of keeping the caller's
	 * reference, so later changes to the caller's list have no effect here. A null argument throws
	 * from addAll. No redraw is triggered, so boxes already on screen change only after the next
	 * getView.
	 */
	public void setSelectedContactsModels(List<ContactsModel> selectedContactsModels) {
		this.mSelectedContactsModels.clear();
		this.mSelectedContactsModels.addAll(selectedContactsModels);
	}
	
	/** 已经存在的联系人，其选择框不可用 */
	public GlobalSearchCheckableAdapter(Context context, List<ContactsModel> list, List<ContactsModel> existSelected) {
		super(context, list);
		// existSelected must be non-null. Its models are copied once and this list is never
		// changed afterwards, so those rows stay disabled for the adapter's whole lifetime.
		this.mExistSelectedContactsModels.addAll(existSelected);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View type decides both which layout a new row gets and which binding branch runs below;
        // the list reuses a convertView only for the same view type, so the holder fields filled
        // at inflation match that branch.
        int viewType = getItemViewType(position);
        GlobalSearchViewHolder holder;
        
        // 获取 holder
        if (convertView == null) {
            // Each layout fills only the holder fields it has and leaves the rest null, which is
            // why the checkbox is null-checked before it is shown and why default rows never reach
            // setCheckBox.
            holder = new GlobalSearchViewHolder(this);
            
            switch (viewType) {
                case 0:
                	 convertView = mLayoutInflater.inflate(R.layout.view_global_search_result_listview_colleague_item, null);
                    holder.headerText = (TextView) convertView.findViewById(R.id.header_txt);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_img);
                    holder.divider = convertView.findViewById(R.id.divider_second);
                    holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
                    holder.headerDefaultText = (TextView) convertView.findViewById(R.id.header_txt_default);
                    holder.ownerIcon = (ImageView) convertView.findViewById(R.id.user_isowner);
                    holder.subOwnerIcon = (ImageView) convertView.findViewById(R.id.user_issubowner);
                    holder.jobText = (TextView) convertView.findViewById(R.id.job_txt);
                    holder.contactsText = (TextView) convertView.findViewById(R.id.contacts_txt);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                    holder.departmentText = (TextView) convertView.findViewById(R.id.department);
                    break;
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.view_gloabl_search_result_listview_orgainzation_item, null);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                    holder.indexLetterText = (TextView) convertView.findViewById(R.id.tv_indexLetter);
                    holder.divider = convertView.findViewById(R.id.divider_second);
                    holder.rightArrow = convertView.findViewById(R.id.fl_rightarrow);
                    holder.contactNameText = (TextView) convertView.findViewById(R.id.tv_contact_name);
                    holder.telText = (TextView) convertView.findViewById(R.id.tel_txt);
                    break;

                case 2:
                case 3:
                    // 公用一个布局
                    convertView = mLayoutInflater.inflate(R.layout.view_global_search_result_listview_client_project_item, null);
                    holder.divider = convertView.findViewById(R.id.divider_second);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar_img);
                    holder.headerDefaultText = (TextView) convertView.findViewById(R.id.header_txt_default);
                    holder.contactsText = (TextView) convertView.findViewById(R.id.contacts_txt);
                    break;
                default:
                    convertView = mLayoutInflater.inflate(R.layout.view_global_search_result_listview_item, null);
                    holder.contactsText = (TextView) convertView.findViewById(R.id.contacts_txt);
                    break;
            }
            // Storing the holder as the tag saves the findViewById calls when a view is recycled,
            // and lets onClick get the row position back from the clicked view.
            convertView.setTag(holder);
        } else {
            holder = (GlobalSearchViewHolder) convertView.getTag();
        }

        /**
         * ItemView 点击事件，通过Position，为点击事件提供回调
         */
        holder.position = position;
         // The position was written to the holder on every bind because a recycled view may have
         // shown another row. The model's getType value picks sub-branches inside a layout and is
         // separate from viewType.
         ContactsModel contactsModel = (ContactsModel) getItem(position);
         int type = contactsModel.getType();
        if (holder.checkBox != null) holder.checkBox.setVisibility(View.VISIBLE);
         switch (viewType) {
            case 0:
                String realName = null;
                // A failure while reading the name is logged and leaves realName null, so the name
                // text is cleared instead of the bind being aborted.
                try {
                    realName = contactsModel.getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jobTitle = contactsModel.getJobTitle();
                // Both visibility and text are set in each branch because a recycled row may still
                // show the previous row's job title.
                if (!TextUtils.isEmpty(jobTitle)) {
                    holder.jobText.setVisibility(View.VISIBLE);
                    holder.jobText.setText(jobTitle);
                } else {
                    holder.jobText.setVisibility(View.GONE);
                    holder.jobText.setText("");
                }
                holder.departmentText.setVisibility(View.INVISIBLE);
                holder.contactsText.setText(realName);
                // Only type 0 models get the status label, badges, avatar and divider handling.
                // Other models in this layout just hide the label and both badges and leave the
                // avatar and divider unset.
                if (type == 0) {
                    holder.statusText.setVisibility(View.VISIBLE);

                    boolean isAdmin = false;
                    // Roles is parsed as a JSON array, and the user counts as admin when any
                    // element's string is "1"; for example ["3","1"] gives true at index 1.
                    // Malformed JSON is logged and leaves isAdmin false.
                    if (!TextUtils.isEmpty(contactsModel.getRoles())) {
                        try {
                            JSONArray arry = new JSONArray(contactsModel.getRoles());
                            for (int i = 0; i < arry.length(); i++) {
                                if (arry.getString(i).equals("1")) {
                                    isAdmin = true;
                                    break;
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Badge priority: a root flag equal to "true" beats admin, and both need a
                    // status other than 2 and 0. For example, root with status 1 shows the owner
                    // icon, while admin with status 2 shows the status-2 label and no badge.
                    if (contactsModel.getRoot().equals("true") && contactsModel.getStatus() != 2
                            && contactsModel.getStatus() != 0) {
                        holder.statusText.setVisibility(View.GONE);
                        holder.subOwnerIcon.setVisibility(View.GONE);
                        holder.ownerIcon.setVisibility(View.VISIBLE);
                        holder.ownerIcon.setImageResource(R.drawable.user_isowner_icon);
                    } else if (isAdmin && contactsModel.getStatus() != 2
                            && contactsModel.getStatus() != 0) {
                        holder.statusText.setVisibility(View.GONE);
                        holder.ownerIcon.setVisibility(View.GONE);
                        holder.subOwnerIcon.setVisibility(View.VISIBLE);
                        holder.subOwnerIcon.setImageResource(R.drawable.user_issubowner_icon);
                    } else {
                        if (holder.ownerIcon != null) {
                            holder.ownerIcon.setVisibility(View.GONE);
                            holder.subOwnerIcon.setVisibility(View.GONE);
                        }
                        // Statuses 2 and 0 use the same text colour and differ only in the string.
                        // Any other status in this branch hides the label and both badges.
                        if (contactsModel.getStatus() == 2) {
                            holder.statusText.setText(R.string.common_inactivate);
                            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_6cddc4));
                        } else if (contactsModel.getStatus() == 0) {
                            holder.statusText.setText(R.string.common_realauth);
                            holder.statusText.setTextColor(mContext.getResources().getColor(R.color.color_6cddc4));
                        } else {
                            holder.statusText.setVisibility(View.GONE);
                            holder.ownerIcon.setVisibility(View.GONE);
                            holder.subOwnerIcon.setVisibility(View.GONE);
                        }
                    }
                    holder.avatarImage.setVisibility(View.VISIBLE);
                    holder.headerText.setVisibility(View.GONE);
                    holder.headerDefaultText.setVisibility(View.GONE);
                    // A non-empty avatar gets the "/small" suffix before it is loaded. An empty
                    // one shows the default avatar directly, without going through the loader.
                    String url = "";
                    if (contactsModel.getAvatar() != null && !TextUtils.isEmpty(contactsModel.getAvatar())) {
                        url = contactsModel.getAvatar() + "/small";
                    }
                    if (TextUtils.isEmpty(url)) {
                        holder.avatarImage.setImageResource(R.drawable.default_avatar_icon);
                    } else {
                        ImageLoader.getInstance().displayImage(url, holder.avatarImage, mImageDisplayOptions_users);
                    }

                    // The divider is hidden on the last row and on any row followed by a
                    // view-type-4 row. With 5 rows, position 4 always hides it, and position 2
                    // hides it only if position 3 is type 4. The bounds test comes first, so
                    // getItemViewType is never asked for position getCount().
                    if ((position < (getCount() - 1) && getItemViewType(position + 1) == 4) || position == (getCount() - 1)) {
                        holder.divider.setVisibility(View.GONE);
                    } else {
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.statusText.setVisibility(View.GONE);
                    holder.ownerIcon.setVisibility(View.GONE);
                    holder.subOwnerIcon.setVisibility(View.GONE);
                }
                 // Runs for every model in this layout, whatever its type.
                 setCheckBox(holder, contactsModel);
                 break;

            case 1:
                // Department rows turn the model into an Organization through the
                // OrganizationModel singleton and take the name from that object, not from the
                // model.
                Organization organization = OrganizationModel.getInstance(mContext).revertContacts(contactsModel);
                holder.telText.setVisibility(View.INVISIBLE);// 一直隐藏
                holder.rightArrow.setVisibility(View.INVISIBLE);

                // The name is used without a null check, so department rows need a non-null name.
                // For example, "  Sales" shows "S" as the index letter.
                String departmentName = organization.getFullname();
                // A name that is non-empty after trimming shows its first character. An empty or
                // blank name shows a fixed fallback character.
                if (departmentName.trim().length() > 0) {
                    String letters = String.valueOf(departmentName.trim().charAt(0));
                    holder.indexLetterText.setText(letters);
                } else {
                    holder.indexLetterText.setText("\u90e8");
                }

                // 最后一条记录或下一条为类型 4 时隐藏下划线
                if ((position < (getCount() - 1) && getItemViewType(position + 1) == 4) || position == (getCount() - 1)) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                // The full name is shown untrimmed, while the index letter above comes from the
                // trimmed name.
                holder.contactNameText.setText(organization.getFullname());
                setCheckBox(holder, contactsModel);
                break;
            case 2:
            case 3:
                holder.avatarImage.setVisibility(View.VISIBLE);

                if (11 == type) {
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.client_proj_avatar_bg_img, holder.avatarImage, mImageDisplayOptions);

                    String tempLetter = contactsModel.getFullname();
                    // A null name becomes empty here, so the test below only has to check the
                    // length. A blank name falls back to the same fixed character used for
                    // department rows.
                    tempLetter = tempLetter != null ? tempLetter.trim() : "";

                    if (tempLetter != null && tempLetter.length() > 0) {
                        holder.headerDefaultText.setText(tempLetter.substring(0, 1));
                    } else {
                        holder.headerDefaultText.setText("\u90e8");
                    }
                    holder.headerDefaultText.setVisibility(View.VISIBLE);
                } else {
                    holder.headerDefaultText.setVisibility(View.GONE);

                    String url = "";
                    if (contactsModel.getAvatar() != null && !TextUtils.isEmpty(contactsModel.getAvatar())) {
                        url = contactsModel.getAvatar() + "/small";
                    }
                    // Only type 5 gets a local placeholder when the avatar is missing. For other
                    // types the empty URL is still passed to the loader with mImageDisplayOptions.
                    if (TextUtils.isEmpty(url) && type == 5) {
                        holder.avatarImage.setImageResource(R.drawable.global_project_item_img);
                    } else {
                        ImageLoader.getInstance().displayImage(url, holder.avatarImage, mImageDisplayOptions);
                    }
                }

                // Same divider rule as the other layouts: hidden on the last row and before a
                // view-type-4 row.
                if ((position < (getCount() - 1) && getItemViewType(position + 1) == 4) || position == (getCount() - 1)) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.contactsText.setText(contactsModel.getFullname());
                setCheckBox(holder, contactsModel);
                break;
            default:
                // Rows of other view types show only the name and have no selection.
                holder.contactsText.setText(contactsModel.getFullname());
                break;
        }

        // 设置点击事件监听器
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * The box is made non-focusable so it does not take focus away from the row. A new touch
     * listener holding the current model is attached on every bind, so a recycled box always
     * refers to the row it now shows.
     */
    private void setCheckBox(GlobalSearchViewHolder holder, ContactsModel contactsModel) {
		holder.checkBox.setFocusable(false);
		holder.checkBox.setFocusableInTouchMode(false);
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setOnTouchListener(new SelectedContactTouchListener(this, contactsModel));
		holder.checkBox.setChecked(mSelectedContactsModels.contains(contactsModel));
		// Models given at construction win: a model in both lists still shows unticked and
		// disabled. The other branches set enabled again because a recycled box may have been
		// disabled by an earlier row.
		if (mExistSelectedContactsModels.contains(contactsModel)) {
			holder.checkBox.setChecked(false);
			holder.checkBox.setEnabled(false);
		} else if (mSelectedContactsModels.contains(contactsModel)) {
			holder.checkBox.setEnabled(true);
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setEnabled(true);
			holder.checkBox.setChecked(false);
		}
	}

	@Override
    public void onClick(View v) {
        // The clicked view is the whole row, registered in getView, and its tag is the holder that
        // carries the bound position.
        int position = ((GlobalSearchViewHolder) v.getTag()).position;
        ContactsModel contactsModel = (ContactsModel) getItem(position);
        
        switch (getItemViewType(position)) {
            case 0:
            case 1:
            case 2:
            case 3:

                // Clicks on models given at construction are ignored, with no listener call.
                // Otherwise the box is updated at once so the row shows the toggle before any
                // redraw. The listener gets the toggled model but not the direction, so it has to
                // check the selection list to tell which way it went.
                if (!mExistSelectedContactsModels.contains(contactsModel)) {
                	if (mSelectedContactsModels.contains(contactsModel)) {
                		((GlobalSearchViewHolder) v.getTag()).checkBox.setChecked(false);
                		mSelectedContactsModels.remove(contactsModel);
                	} else {
                		((GlobalSearchViewHolder) v.getTag()).checkBox.setChecked(true);
                		mSelectedContactsModels.add(contactsModel);
                	}

                	mOnSelectedChangeListener.onSelectedChange(contactsModel);
                }
                break;
            default:
                break;
        }
    }
}
