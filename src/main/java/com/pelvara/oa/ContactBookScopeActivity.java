/*
 * Builds a checkable contact list for choosing a scope, where whole units can be picked as well as
 * single users. loadContacts reads users from disk, sorts them, and then places fixed entries in
 * front in a set order: department and group at 0 and 1, the whole company at 2, and the current
 * user's own organizations from 3. It then hands the list to ContactsLoadTask. fillData builds the
 * pinned-header scope adapter once and refreshes it on later calls. The "_schedule" extra can
 * switch the screen into an invitee mode.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.adapter.PinnedHeaderScopeAdapter;
import com.pelvara.oa.adapter.SelectedChangeListener;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactBookScopeActivity extends ContactBookCheckableActivity implements
		android.view.View.OnClickListener, SelectedChangeListener {

	public Organization organization;
	/**
	 * Stays -1 without a "_schedule" extra; the value 1 changes the title and makes fillData build
	 * the adapter in its invitee form.
	 */
	public int scheduleType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scrollHandler = new ScopeChangeListener(this);
		if (this.getIntent().hasExtra("_schedule")) {
			// getIntExtra falls back to 0 when the extra is present but is not an int.
			scheduleType = getIntent()
					.getIntExtra("_schedule", 0);
			if (scheduleType == 1) {
				TextView titleView = findViewById(2131427729);
				titleView.setText("被邀请人");
			}
		}
		if (this.getIntent().hasExtra("_key")) {
			eventKey = getIntent().getStringExtra("_key");
		}
	}

	@Override
	protected synchronized void loadContacts(boolean admin) {
		// Synchronized, so concurrent calls run one at a time on the shared contacts list. A null
		// or empty converted list leaves contacts untouched and starts no load task.
		List<User> userList = UserModel.getInstance(this).fetchFromDisk(admin);
		List<ContactsModel> contactsModelList = UserModel.getInstance(this)
				.convertUserToConactact(userList);
		if (contactsModelList != null && contactsModelList.size() > 0) {
			contacts.clear();
			contacts.addAll(contactsModelList);
			Collections.sort(contacts, new ContactComparator());
			// 增加群组和部门
			addDepartmentAndGroupItems();
			// Order matters: the company entry is inserted at index 2 and organizations from index
			// 3, which assumes department and group already hold 0 and 1.
			addCompanyAndOrganizations();
			new ContactsLoadTask(this).execute(this.contacts);
		}
	}

	/**
	 * 增加公司和用户所在群组
	 */
	protected final void addCompanyAndOrganizations() {
		// Without a current user id nothing is added. Otherwise a type 2 whole-company entry is
		// added, keyed by the current user's organization id. Then each organization whose JSON
		// userIds array contains the current user's id gets an entry, in query order.
		YXUser yxUserModel = YXUser.currentUser(this);
		if (yxUserModel == null || TextUtils.isEmpty(yxUserModel.getId()))
			return;
		UserModel.getInstance(this).queryUserByUserId(yxUserModel.getId());
		try {
			ContactsModel companyModel = null;
			companyModel = new ContactsModel();
			companyModel.setType(2);
			companyModel.setContactId(yxUserModel.getOrganizationId());
			companyModel.setFullname("全公司");
			companyModel.setKey(ContactKeyUtil.buildKey(companyModel.getFullname()));
			contacts.add(2, companyModel);
			List<Organization> organizations = OrganizationModel.getInstance(this)
					.queryAllOrganizations();
			// Example: company id "A", current user "u9". Organization "B" lists ["u7","u9"], so
			// it goes in at index 3. Organization "A" listing "u9" is dropped as a duplicate of
			// the company entry. An organization with empty userIds is skipped.
			int insertIndex = 3;
			for (Organization organization : organizations) {
				ContactsModel organizationModel = null;
				String userIds = organization.getUserIds();
				if (TextUtils.isEmpty(userIds)) {
					continue;
				}
				JSONArray jsonArray = new JSONArray(userIds);
				for (int i = 0; i < jsonArray.length(); i++) {
					String userID = jsonArray.getString(i);
					if (userID.equals(yxUserModel.getId())) {
						organizationModel = new ContactsModel();
						organizationModel.setContactId(organization.getOrganizationId());
						organizationModel.setType(2);
						organizationModel.setFullname(organization.getFullname());
						organizationModel.setKey(organization.getKey());
						// On a match, scanning stops and the entry is kept only if it differs from
						// the company; otherwise the entry is discarded and scanning goes on.
						if (!organizationModel.getContactId().equals(
								companyModel.getContactId())) {
							break;
						}
						organizationModel = null;
					}
				}
				if (organizationModel != null) {
					contacts.add(insertIndex++, organizationModel);
				}
			}
		} catch (JSONException e) {
			// A malformed userIds string ends the whole loop; the company entry and any
			// organizations already inserted stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Puts a type 3 department entry (id "0") and a type 3 group entry (id "1") at the front. The
	 * contains checks rely on ContactsModel.equals to avoid adding an equal entry twice.
	 */
	protected final void addDepartmentAndGroupItems() {
		ContactsModel departmentModel = new ContactsModel();
		departmentModel.setContactId("0");
		departmentModel.setFullname("部门");
		departmentModel.setKey("☆部门");
		departmentModel.setType(3);
		ContactsModel groupModel = new ContactsModel();
		groupModel.setContactId("1");
		groupModel.setFullname("群组");
		groupModel.setKey("☆群组");
		groupModel.setType(3);
		if (!contacts.contains(departmentModel)) {
			contacts.add(0, departmentModel);
		}
		if (!contacts.contains(groupModel)) {
			contacts.add(1, groupModel);
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		bindItemClickListener();
	}

	/**
	 * initViews is final, so this overridable hook is where a subclass can swap in its own item
	 * click listener.
	 */
	protected void bindItemClickListener() {
		listView.setOnItemClickListener(new ScopeItemClickListener(this));
	}

	@Override
	protected final void fillData(final HashMap<String, Object> param) {
		ArrayList<Object> mlistItems = (ArrayList<Object>) param.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) param.get("sectionsPos");
		this.items = mlistItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// scheduleType 1 builds the adapter in invitee mode and never applies multiSelect to its
		// checkbox; any other value uses the normal constructor with multiSelect.
		if (adapter == null) {
			if (scheduleType == 1) {
				// 日程中被邀请人名
				adapter = new PinnedHeaderScopeAdapter(this, mlistItems, mListSectionPos,
						indexLetters, true);
			} else {
				adapter = new PinnedHeaderScopeAdapter(this, mlistItems, mListSectionPos,
						indexLetters);
				adapter.setCheckBox(multiSelect);
			}
			adapter.setIsCheckable(true);
			adapter.setSelectdChangeListener(this);
			if (selectedContacts2 != null && selectedContacts2.size() > 0) {
				adapter.setmSelectedUsers(selectedContacts2);
			}
			adapter.setFilter(new ContactFilterListener(this));
			listView.setAdapter(adapter);
			View vShowHeader = inflater.inflate(R.layout.pinned_list_item_default, listView,
					false);
			listView.setPinnedHeaderView(vShowHeader);

			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common,
					listView, false);
			indexBar.setSectionArr(indexLetters);
			indexBar.setData(listView, mlistItems, mListSectionPos);
			listView.setIndexBarView(indexBar);

			View preview = inflater.inflate(R.layout.index_bar_preview, listView, false);
			listView.setPreviewView(preview);
			listView.setOnScrollListener(adapter);

		} else {
			// Refresh path: a new index bar is bound to the new lists, and the existing adapter
			// receives the data and is notified.
			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common,
					listView, false);
			indexBar.setSectionArr(indexLetters);
			indexBar.setData(listView, mlistItems, mListSectionPos);
			listView.setIndexBarView(indexBar);
			adapter.setmListItems(mlistItems);
			adapter.setmListSectionPos(mListSectionPos);
			adapter.setSectionArr(indexLetters);
			adapter.notifyDataSetChanged();
		}

	}

}
