/*
 * Extends the organization-contents adapter with checkboxes on organization and contact rows,
 * backed by a list of selected ContactsModel entries. getView repeats the parent's inflation and
 * binding and adds, for each checkbox, a checked state taken from the selection list and a touch
 * listener built from this adapter and the row's item. Organizations are matched by converting
 * them to a ContactsModel through OrganizationModel. Callers seed the selection with
 * setSelectedContactsModels, read it back with getSelectedContactsModels, and can register an
 * OnSelectedChangeListener. Contact rows show invitation status text but set no founder or role
 * icon.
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

/**
 * 多选adapter
 */
public class SubDepCheckAbleAdatpter extends SubDepAdatapter {
	/**
	 * Selection shared by organization and contact rows; an organization counts as selected when
	 * its converted ContactsModel is in this list.
	 */
	List<ContactsModel> mSelectedContactsModels = new ArrayList<ContactsModel>();
	/**
	 * Set through setOnSelectedChangeListener and not called directly anywhere in this class.
	 */
	OnSelectedChangeListener mOnSelectedChangeListener;

	/**
	 * Returns the live list, not a copy, so changes made through it show in the checkboxes on the
	 * next bind.
	 */
	public List<ContactsModel> getSelectedContactsModels() {
		return mSelectedContactsModels;
	}

	/**
	 * Copies the models in, so later changes to the caller's list do not affect the selection.
	 */
	public void setSelectedContactsModels(List<ContactsModel> models) {
		mSelectedContactsModels.clear();
		mSelectedContactsModels.addAll(models);
	}

	public void setOnSelectedChangeListener(
			OnSelectedChangeListener onSelectedChangeListener) {
		this.mOnSelectedChangeListener = onSelectedChangeListener;
	}

	public SubDepCheckAbleAdatpter(Context context, Organization organization) {
		super(context, organization);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubDepViewHolder subDepViewHolder;
		Object object = mObjectList.get(position);
		int itemType = getItemViewType(position);
		if (convertView == null) {
			subDepViewHolder = new SubDepViewHolder();
			switch (itemType) {
			case TYPE_ORG:
				convertView = mLayoutInflater.inflate(
						R.layout.layout_select_contact_below_organization,
						null);
				subDepViewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.organization_check);
				subDepViewHolder.initialView = (TextView) convertView
						.findViewById(R.id.avatar);
				subDepViewHolder.divider = (View) convertView
						.findViewById(R.id.divider);
				subDepViewHolder.extraView = (View) convertView
						.findViewById(R.id.extra);
				subDepViewHolder.orgNameView = (TextView) convertView
						.findViewById(R.id.organization_name);
				subDepViewHolder.organizationNumberView = (TextView)convertView
						.findViewById(R.id.organizationNumber);
				break;
			case TYPE_CONTACT:
				convertView = mLayoutInflater.inflate(
						R.layout.layout_select_contact_contact, null);
				subDepViewHolder.prefixTextView = (TextView) convertView
						.findViewById(R.id.prefix);
				subDepViewHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.avatar);
				subDepViewHolder.divider = (View) convertView
						.findViewById(R.id.divider);
				subDepViewHolder.statusTextView = (TextView) convertView
						.findViewById(R.id.select_contact_type);
				subDepViewHolder.suffixTextView = (TextView) convertView
						.findViewById(R.id.suffix);
				subDepViewHolder.adminIconView = (ImageView)convertView.findViewById(R.id.icon_admin);
				subDepViewHolder.roleIconView = (ImageView)convertView.findViewById(R.id.icon_role);
				subDepViewHolder.jobTitleView =(TextView)convertView.findViewById(R.id.contact_job_titles);
				subDepViewHolder.contactNameView = (TextView)convertView.findViewById(R.id.organization_name);
				subDepViewHolder.managerTextView = (TextView)convertView.findViewById(R.id.org_select_contact_manager);
				// Contact rows get a checkbox too, unlike the parent's contact binding.
				subDepViewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.organization_check);
				break;
			case TYPE_SECTION:
				convertView = mLayoutInflater.inflate(
						R.layout.view_contact_index, null);
				break;
			}
			convertView.setTag(subDepViewHolder);
		} else {
			subDepViewHolder = (SubDepViewHolder) convertView.getTag();
		}
		switch (itemType) {
		case TYPE_ORG:
			Organization organization = (Organization) object;

			subDepViewHolder.organizationNumberView.setText(getOrganizationNumber(organization));

			String orgName = organization.getFullname();
			if (orgName.trim().length() > 0) {
				char firstChar = orgName.trim().charAt(0);
				String initialText = String.valueOf(firstChar);
				subDepViewHolder.initialView.setText(initialText);
			} else {
				subDepViewHolder.initialView.setText("部");
			}
			if (position < getCount() - 1
					&& getItemViewType(position + 1) == TYPE_SECTION) {
				subDepViewHolder.divider.setVisibility(View.GONE);
			} else {
				subDepViewHolder.divider.setVisibility(View.VISIBLE);
			}
			// The checkbox is made non-focusable so it does not keep the ListView row from
			// receiving item clicks.
			subDepViewHolder.checkBox.setFocusable(false);
			subDepViewHolder.checkBox.setFocusableInTouchMode(false);
			subDepViewHolder.checkBox.setVisibility(View.VISIBLE);
			// A new touch listener replaces the old one on every bind, so a recycled checkbox acts
			// on the current organization.
			subDepViewHolder.checkBox
					.setOnTouchListener(new OrganizationCheckTouchListener(this,
							organization, object, itemType));
			// Checked state is set from the selection list on every bind, because a recycled
			// checkbox would otherwise keep the previous row's state; the match relies on
			// ContactsModel equality with the converted organization.
			subDepViewHolder.checkBox.setChecked(mSelectedContactsModels
					.contains(OrganizationModel.getInstance(mContext).convertOrgToCantact(organization)));
			subDepViewHolder.orgNameView.setText(organization.getFullname());

			break;
		case TYPE_CONTACT:
			ContactsModel joinContact = (ContactsModel) object;
			String fullName = null;
			try {
				fullName = ((ContactsModel) object).getFullname();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String jobTitle = joinContact.getJobTitle();
			if(!TextUtils.isEmpty(jobTitle)){
				subDepViewHolder.jobTitleView.setVisibility(View.VISIBLE);
				subDepViewHolder.jobTitleView.setText(jobTitle);
			}else {
				subDepViewHolder.jobTitleView.setVisibility(View.GONE);
				subDepViewHolder.jobTitleView.setText("");
			}

			// Unlike the parent, a non-manager row collapses the manager label with GONE.
			if(mOrganization.getManagerId().equals(joinContact.getContactId())){
				subDepViewHolder.managerTextView.setVisibility(View.VISIBLE);
			}else{
				subDepViewHolder.managerTextView.setVisibility(View.GONE);
			}

			subDepViewHolder.checkBox.setFocusable(false);
			subDepViewHolder.checkBox.setFocusableInTouchMode(false);
			subDepViewHolder.checkBox.setVisibility(View.VISIBLE);
			subDepViewHolder.checkBox.setChecked(mSelectedContactsModels
					.contains(joinContact));
			subDepViewHolder.checkBox
					.setOnTouchListener(new ContactCheckTouchListener(this,joinContact, object, itemType));
			subDepViewHolder.contactNameView.setText(fullName);

			int type = joinContact.getType();
			switch (type) {
			case 0:
				subDepViewHolder.statusTextView.setVisibility(View.VISIBLE);
				boolean isAdmin = false;
				if (!TextUtils.isEmpty(joinContact.getRoles())) {
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(joinContact.getRoles());
						for (int i = 0; i < jsonArray.length(); i++) {
							if (jsonArray.getString(i).equals("1")) {
								isAdmin = true;
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Status 2 and 0 show their invitation text in red on a fixed background resource;
				// any other status hides the text and both icons.
				if (joinContact.getStatus()==2) {
					subDepViewHolder.statusTextView
					.setText(R.string.select_user_uninvited);
					subDepViewHolder.statusTextView.setBackgroundResource(2131362180);
					subDepViewHolder.statusTextView
					.setTextColor(mContext.getResources().getColor(R.color.text_red_ff6b62));
				} else if (joinContact.getStatus()==0){
					subDepViewHolder.statusTextView
					.setText(R.string.select_user_invited);
					subDepViewHolder.statusTextView.setBackgroundResource(2131362180);
					subDepViewHolder.statusTextView
					.setTextColor(mContext.getResources().getColor(R.color.text_red_ff6b62));
				} else {
					subDepViewHolder.statusTextView.setVisibility(View.GONE);
					subDepViewHolder.adminIconView.setVisibility(View.GONE);
					subDepViewHolder.roleIconView.setVisibility(View.GONE);
				}
				break;
			default:
				subDepViewHolder.statusTextView.setVisibility(View.GONE);
				subDepViewHolder.adminIconView.setVisibility(View.GONE);
				subDepViewHolder.roleIconView.setVisibility(View.GONE);
				break;
			}
			subDepViewHolder.avatarView.setVisibility(View.VISIBLE);
			subDepViewHolder.prefixTextView.setVisibility(View.GONE);
			subDepViewHolder.suffixTextView.setVisibility(View.GONE);
			String imageUrl = "";
			if (joinContact.getAvatar() != null&& !TextUtils.isEmpty(joinContact.getAvatar())) {
				imageUrl = joinContact.getAvatar()+ "/small";
			}
			// Only a type 5 contact with an empty avatar gets the group icon directly; every other
			// case, including an empty URL, goes to ImageLoader, whose options from the parent
			// show the default avatar for an empty URI.
			if (TextUtils.isEmpty(imageUrl)&& type==5) {
				subDepViewHolder.avatarView.setImageResource(R.drawable.icon_group_avatar);
			} else {

				ImageLoader.getInstance().displayImage(imageUrl,
						subDepViewHolder.avatarView,
						mContactImageDisplayOptions);
			}
			// As in the parent, the divider is hidden only on the last row.
			if (position == getCount() - 1) {
				subDepViewHolder.divider.setVisibility(View.GONE);
			} else {
				subDepViewHolder.divider.setVisibility(View.VISIBLE);
			}

			break;
		case TYPE_SECTION:
			break;
		default:
			break;
		}
		return convertView;
	}
}
