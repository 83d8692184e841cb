/*
 * Renders a mixed list of search results held as ContactsModel rows: contacts, departments,
 * department groups, groups and section headers. Each model's type code maps to one of five view
 * types, each with its own layout and holder fields. getView binds the row by view type and sets
 * the adapter itself as the row's click listener. onClick reads the position stored in the holder
 * to open a user's details, a department's navigation screen or a chat. Department rows show a
 * member count gathered from local organization and membership queries, and section rows cannot be
 * selected.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.ChatMessageActivity;
import com.pelvara.oa.DepartmentNavigationFragmentActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.UserContactDetailActivity;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GlobalSearchAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * These values double as ListView view-type indexes, so they must stay within 0 to
	 * getViewTypeCount() - 1, which is 0 to 4.
	 */
	protected final int ITEM_TYPE_CONTACT = 0;
	protected final int ITEM_TYPE_DEPARTMENT = 1;
	protected final int ITEM_TYPE_DEPARTMENT_GROUP = 2;
	protected final int ITEM_TYPE_GROUP = 3;
	protected final int ITEM_TYPE_SECTION = 4;

	protected Context mContext;
	protected List<ContactsModel> mListData;
	protected LayoutInflater mLayoutInflater;

	protected BitmapDisplayerImpl displayer;
	protected DisplayImageOptions mImageDisplayOptions_users;
	protected DisplayImageOptions mImageDisplayOptions_group;
	protected DisplayImageOptions mImageDisplayOptions;

	/** 与视图相关 **/
	protected int MAX_TYPE_COUNT = 5;

	public GlobalSearchAdapter(Context context, List<ContactsModel> List) {
		mContext = context;
		mListData = List;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One circular displayer with round pixels of 10 is shared by all three option sets. They
		// differ only in the stub and empty-URI image: contact default for users and for the
		// general set, group default for the group set.
		displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
		displayer.setRoundPixels(10);
		mImageDisplayOptions_users = new DisplayImageOptions.Builder()
				.displayer(displayer).showStubImage(R.drawable.icon_contacts_default)
				.showImageForEmptyUri(R.drawable.icon_contacts_default)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		mImageDisplayOptions_group = new DisplayImageOptions.Builder()
				.displayer(displayer).showStubImage(R.drawable.default_group_new)
				.showImageForEmptyUri(R.drawable.default_group_new)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mImageDisplayOptions = new DisplayImageOptions.Builder()
				.displayer(displayer).showStubImage(R.drawable.icon_contacts_default)
				.showImageForEmptyUri(R.drawable.icon_contacts_default)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	@Override
	public int getCount() {
		// mListData must not be null, since its size is read directly.
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_TYPE_COUNT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, which is how section
		// headers become unclickable.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps model type codes to view types: 0 is contact, 4 is department, 11 is department
		// group, 5 is group. 12 and any other code become a section, so a code of 7 shows as a
		// section header.
		int type = mListData.get(position).getType();

		int i = this.ITEM_TYPE_SECTION;
		switch (type) {
			case 5:
				i = this.ITEM_TYPE_GROUP;
				break;
			case 0:
				i = this.ITEM_TYPE_CONTACT;
				break;
			case 4:
				i = this.ITEM_TYPE_DEPARTMENT;
				break;
			case 11:
				i = this.ITEM_TYPE_DEPARTMENT_GROUP;
				break;
			case 12:
				i = this.ITEM_TYPE_SECTION;
				break;
		}
		return i;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only section rows are disabled; every other view type can be clicked.
		int type = getItemViewType(position);
		boolean isEnabled = false;
		switch (type) {
			case ITEM_TYPE_CONTACT:
			case ITEM_TYPE_DEPARTMENT:
			case ITEM_TYPE_DEPARTMENT_GROUP:
			case ITEM_TYPE_GROUP:
				isEnabled = true;
				break;

			case ITEM_TYPE_SECTION:
			default:
				isEnabled = false;
				break;
		}
		return isEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View view = null;
		GlobalSearchViewHolder viewHolder = null;
		int type = getItemViewType(position);
		// A holder is built only when a new view is inflated. Reused views bring theirs in the
		// tag, which works because the ListView passes back a convertView of the same view type.
		if (null == convertView) {
			viewHolder = new GlobalSearchViewHolder(this);
			switch (type) {
				case ITEM_TYPE_CONTACT:
					view = mLayoutInflater.inflate(
							R.layout.department_custom_search_item, null);
					viewHolder.sectionView = (TextView) view
							.findViewById(R.id.department_section_name);
					viewHolder.avatarView = (ImageView) view
							.findViewById(R.id.department_avatar);
					viewHolder.dividerView=view.findViewById(R.id.divider_view);
					viewHolder.statusView = (TextView) view
							.findViewById(R.id.department_type);
					viewHolder.groupInitialView = (TextView) view
							.findViewById(R.id.department_group_initial);
					viewHolder.rootIconView = (ImageView) view
							.findViewById(R.id.department_root_id);
					viewHolder.managerIconView = (ImageView) view
							.findViewById(R.id.department_manager_icon);
					viewHolder.jobTitleView = (TextView) view
							.findViewById(R.id.department_name_belong);
					viewHolder.nameView = (TextView) view
							.findViewById(R.id.department_name);
					viewHolder.spacerView = (TextView) view
							.findViewById(R.id.department_title_spacer);
					break;
				case ITEM_TYPE_DEPARTMENT:
					view = mLayoutInflater.inflate(R.layout.department_item_custom, null);
					viewHolder.checkBox = (CheckBox) view.findViewById(R.id.department_checkbox);
					viewHolder.initialView = (TextView) view.findViewById(R.id.department_avatar);
					viewHolder.dividerView = (View) view.findViewById(R.id.divider_view);
					viewHolder.departmentDividerView = (View) view.findViewById(R.id.department_divider_view);
					viewHolder.departmentNameView = (TextView) view.findViewById(R.id.department_name);
					viewHolder.countView = (TextView) view.findViewById(R.id.department_count);
					break;
				case ITEM_TYPE_DEPARTMENT_GROUP:
				case ITEM_TYPE_GROUP:
					view = mLayoutInflater.inflate(R.layout.department_custom_search_item_common,
							null);
					viewHolder.dividerView=view.findViewById(R.id.divider_view);
					viewHolder.avatarView = (ImageView) view
							.findViewById(R.id.department_avatar);
					viewHolder.groupInitialView = (TextView) view
							.findViewById(R.id.department_group_initial);
					viewHolder.nameView = (TextView) view
							.findViewById(R.id.department_name);
					break;
				default:
					view = mLayoutInflater.inflate(R.layout.department_custom_search_item_section,
							null);
					viewHolder.nameView = (TextView) view
							.findViewById(R.id.department_name);
					break;
			}

			view.setTag(viewHolder);

		} else {
			view = convertView;
			viewHolder = (GlobalSearchViewHolder) view.getTag();
		}
		// The position is refreshed on every bind, including reuse, because onClick receives only
		// the row view and finds its model through this value.
		viewHolder.position = position;
		ContactsModel data = (ContactsModel) getItem(position);
		int classify = data.getType();
		switch (type) {
			case ITEM_TYPE_CONTACT:
				String fullname = null;
				// If getFullname throws, the name stays null and the name view shows empty text.
				try {
					fullname = data.getFullname();
				} catch (Exception e) {
					e.printStackTrace();
				}


				String jobTitle = data.getJobTitle();
				if (!TextUtils.isEmpty(jobTitle)) {
					viewHolder.jobTitleView.setVisibility(View.VISIBLE);
					viewHolder.jobTitleView.setText(jobTitle);
				} else {
					viewHolder.jobTitleView.setVisibility(View.GONE);
					viewHolder.jobTitleView.setText("");
				}

				viewHolder.spacerView.setVisibility(View.INVISIBLE);
				viewHolder.nameView.setText(fullname);

				if (classify == 0) {
					viewHolder.statusView.setVisibility(View.VISIBLE);
					boolean isManager = false;
					// Roles is parsed as a JSON array of strings, and any element equal to "1"
					// marks a manager. Malformed JSON is logged and leaves isManager false.
					if (!TextUtils.isEmpty(data.getRoles())) {
						try {
							JSONArray array = new JSONArray(data.getRoles());
							for (int i = 0; i < array.length(); i++) {
								if (array.getString(i).equals("1")) {
									isManager = true;
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Root takes precedence over manager, and both icons need a status other than
					// 2 or 0. A root user with status 2 therefore falls through and shows the
					// waiting-for-activation label instead of the root icon.
					if (data.getRoot().equals("true") && data.getStatus() != 2 && data.getStatus() != 0) {
						viewHolder.statusView.setVisibility(View.GONE);
						viewHolder.managerIconView.setVisibility(View.GONE);
						viewHolder.rootIconView.setVisibility(View.VISIBLE);
						viewHolder.rootIconView.setImageResource(R.drawable.root_icon);
					} else if (isManager && data.getStatus() != 2 && data.getStatus() != 0) {
						viewHolder.statusView.setVisibility(View.GONE);
						viewHolder.rootIconView.setVisibility(View.GONE);
						viewHolder.managerIconView.setVisibility(View.VISIBLE);
						viewHolder.managerIconView.setImageResource(R.drawable.icon_setter);
					} else {
						if (viewHolder.rootIconView != null) {
							viewHolder.rootIconView.setVisibility(View.GONE);
							viewHolder.managerIconView.setVisibility(View.GONE);
						}
						// Status 2 and status 0 each get their own label in the same colour. Any
						// other status hides the label and both icons.
						if (data.getStatus() == 2) {
							viewHolder.statusView.setText(R.string.status_wait_for_active);
							viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.c_feafa1));
						} else if (data.getStatus() == 0) {
							viewHolder.statusView.setText(R.string.status_not_registed);
							viewHolder.statusView.setTextColor(mContext.getResources().getColor(R.color.c_feafa1));
						} else {
							viewHolder.statusView.setVisibility(View.GONE);
							viewHolder.rootIconView.setVisibility(View.GONE);
							viewHolder.managerIconView.setVisibility(View.GONE);
						}
					}
					viewHolder.avatarView.setVisibility(View.VISIBLE);
					viewHolder.sectionView.setVisibility(View.GONE);
					viewHolder.groupInitialView.setVisibility(View.GONE);


					String url = "";
					if (data.getAvatar() != null && !TextUtils.isEmpty(data.getAvatar()))
						url = data.getAvatar() + "/small";
					if (TextUtils.isEmpty(url)) {
						viewHolder.avatarView
								.setImageResource(R.drawable.icon_contacts_default);
					} else {
						ImageLoader.getInstance().displayImage(url,
								viewHolder.avatarView, mImageDisplayOptions_users);
					}
					// Because && binds tighter than ||, the divider is hidden when the next row is
					// a section (view type 4) or this is the last row. The position check also
					// keeps position + 1 in range. With 5 rows, row 4 always hides its divider,
					// and row 2 hides it if row 3 is a section.
					if (position < getCount() - 1 && getItemViewType(position + 1) == 4
							|| position == getCount() - 1) {
						viewHolder.dividerView.setVisibility(View.GONE);
					} else {
						viewHolder.dividerView.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.statusView.setVisibility(View.GONE);
					viewHolder.rootIconView.setVisibility(View.GONE);
					viewHolder.managerIconView.setVisibility(View.GONE);

				}
				break;
			case ITEM_TYPE_DEPARTMENT:
				// The search row is converted to an Organization so its id can be used for the
				// member count below.
				Organization org = OrganizationModel.getInstance(mContext)
						.revertContacts(data);
				// The count runs database queries on every bind of a department row.
				String number = getOrganizationNumber(org);
				viewHolder.countView.setText(number);
				String organization = org.getFullname();
				// The initial is the first character of the trimmed name; an empty or blank name
				// gets a fixed fallback character.
				if (organization.trim().length() > 0) {
					String firstWord = String.valueOf(organization.trim()
							.charAt(0));
					viewHolder.initialView.setText(firstWord);

				} else {
					viewHolder.initialView.setText("部");
				}
				if (position < getCount() - 1 && getItemViewType(position + 1) == 4
						|| position == getCount() - 1) {
					viewHolder.dividerView.setVisibility(View.GONE);
				} else {
					viewHolder.dividerView.setVisibility(View.VISIBLE);
				}
				viewHolder.departmentNameView.setText(org.getFullname());
				break;
			case ITEM_TYPE_DEPARTMENT_GROUP:case ITEM_TYPE_GROUP:
				viewHolder.avatarView.setVisibility(View.VISIBLE);

				if(11 == classify){
					ImageLoader.getInstance().displayImage("drawable://"+R.drawable.default_depart_new,
							viewHolder.avatarView,mImageDisplayOptions);
					String name = data.getFullname();
					viewHolder.groupInitialView.setVisibility(View.VISIBLE);
					name = (name != null) ? name.trim() : "";
					if ((name != null) && (name.length() > 0)) {

						String firstWant = String.valueOf(name.substring(0, 1));
						viewHolder.groupInitialView.setText(firstWant);
					} else {
						viewHolder.groupInitialView.setText("部");
					}
				} else {
					viewHolder.groupInitialView.setVisibility(View.GONE);
					String url1 = "";
					if (data.getAvatar() != null && !TextUtils.isEmpty(data.getAvatar()))
						url1 = data.getAvatar() + "/small";
					// Groups (code 5) with no avatar get the default group drawable directly. Any
					// other empty URL is still handed to the loader with the general options,
					// whose empty-URI image is the contact default.
					if (TextUtils.isEmpty(url1) && classify == 5) {
						viewHolder.avatarView
								.setImageResource(R.drawable.default_group_new);
					} else {
						ImageLoader.getInstance().displayImage(url1,
								viewHolder.avatarView, mImageDisplayOptions);
					}
				}

				if (position < getCount() - 1 && getItemViewType(position + 1) == 4
						|| position == getCount() - 1) {
					viewHolder.dividerView.setVisibility(View.GONE);
				} else {
					viewHolder.dividerView.setVisibility(View.VISIBLE);
				}
				viewHolder.nameView.setText(data.getFullname());
				break;
			default:
				// Section rows only show their name.
				viewHolder.nameView.setText(data.getFullname());
				break;

		}
		// The row view itself is the click target, and its tag is the holder that onClick reads
		// the position from.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int position = ((GlobalSearchViewHolder) v.getTag()).position;
		ContactsModel model = (ContactsModel) getItem(position);
		switch (getItemViewType(position)) {
			case ITEM_TYPE_CONTACT:
				// A null model or status 3 shows a dialog saying the account has been deleted,
				// instead of opening the user's details.
				if (model != null && model.getStatus() != 3) {
					Intent intent = new Intent(mContext,
							UserContactDetailActivity.class);
					// The search row is converted to a User through UserModel and passed under the
					// "user" extra.
					intent.putExtra("user", UserModel.getInstance(mContext)
							.convertToUser(model));
					mContext.startActivity(intent);
				} else {

					new MessageConfirmDialog(mContext, new MessageConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onButtonOkClick(MessageConfirmDialog dialog) {
							dialog.dismiss();
						}
					}, "该账号已被删除？", "", "我知道了").show();
				}
				break;

			case ITEM_TYPE_DEPARTMENT:
				Organization org = OrganizationModel.getInstance(mContext)
						.revertContacts(model);
				DepartmentNavigationFragmentActivity.start(mContext, org);
				break;
			case ITEM_TYPE_DEPARTMENT_GROUP:case ITEM_TYPE_GROUP:
				Intent intent = new Intent(mContext, ChatMessageActivity.class);
				intent.putExtra("to_id",
						model.getContactId());
				// Both group kinds open a chat with to_id set to the contact id, type "1" as a
				// string and the full name as title. Section rows match no case and do nothing.
				int type = 1;
				intent.putExtra("type", type + "");
				intent.putExtra("chat_title", model.getFullname());
				mContext.startActivity(intent);

			break;

		}
	}

	/**
	 * Counts distinct user ids across two sources. The first is the userIds JSON array of each
	 * organization whose parent id is this one; the second is the department's members from the
	 * relation table. For example, children ["1","2"] and ["2","3"] plus members 3 and 4 give
	 * {1,2,3,4} and return "4".
	 */
	protected String getOrganizationNumber(Organization hOrganization) {
		String number = "";
		List<String> userId = new ArrayList<>();

		List<Organization> orgList = OrganizationModel.getInstance(mContext).queryOrganizationByParentOrgId(hOrganization.getOrganizationId());
		for (Organization org : orgList) {
			JSONArray array;
			try {
				// A malformed array is logged and skipped. Ids already read from it before a
				// failing getString stay counted.
				array = new JSONArray(org.getUserIds());
				for (int j = 0; j < array.length(); j++) {
					String id = array.getString(j);
					// List.contains is a linear scan, so removing duplicates takes time quadratic
					// in the number of ids.
					if (!userId.contains(id)) {
						userId.add(id);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The admin flag from YXUser is passed into the membership query, so the count can differ
		// between admin and non-admin users.
		List<ContactsModel> B_allMenbers = UserDepartmentRelationModel
				.getInstance(mContext).queryByDepartmentId(hOrganization.getOrganizationId(),
						YXUser.isAdmin(mContext));

		for (int j = 0; j < B_allMenbers.size(); j++) {
			if (!userId.contains(B_allMenbers.get(j).getContactId())) {
				userId.add(B_allMenbers.get(j).getContactId());
			}
		}

		number = String.valueOf(userId.size());
		return number;
	}
}
