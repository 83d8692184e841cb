/*
 * Lets the user pick a single contact and return it to the caller as a User. Contacts are read
 * from disk, and any passed in as "mExistsContacts" are dropped. The rest are sorted and sent to
 * ContactsLoadTask, and fillData then shows them in a plain pinned-header list. A broadcast
 * receiver is registered for local contact refreshes for as long as the activity lives. When a
 * pick comes back through onActivityResult with code 1, the contact is converted and returned with
 * result code 200.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.adapter.PinnedHeaderSelectOneAdapter;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactBookSelectOneActivity extends BaseContactBookActivity implements
		android.view.View.OnClickListener {

	/**
	 * Contacts to leave out of the list; it is set from the intent before loadContacts runs, so
	 * the filtering applies on the first load.
	 */
	protected ArrayList<ContactsModel> existingContacts = new ArrayList<ContactsModel>();
	/**
	 * Copied from the "_intent_key" extra when present; it is null otherwise.
	 */
	protected String intentKey;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private BroadcastReceiver refreshReceiver = new RefreshContactsReceiver(this);
	
	private Handler reloadHandler = new ContactBookSelectOneHandler(this);

	// 从本地重新读取并排序联系人，不刷新列表
	static void reloadContactsFromDisk(ContactBookSelectOneActivity activity, boolean admin) {
		// Unlike loadContacts, this skips the existingContacts filter and starts no
		// ContactsLoadTask, so the list view keeps showing its old data.
		List<User> userList = UserModel.getInstance(activity).fetchFromDisk(admin);
		List<ContactsModel> contactsList = UserModel.getInstance(activity)
				.convertUserToConactact(userList);
		if (contactsList != null && contactsList.size() > 0) {
			activity.contacts.clear();
			activity.contacts.addAll(contactsList);
			Collections.sort(activity.contacts, new ContactComparator());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so the receiver is already listening while the base
		// class sets up.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
		this.registerReceiver(refreshReceiver, filter);
		super.onCreate(savedInstanceState);
		if (getIntent().getExtras() != null
				&& getIntent().hasExtra("mExistsContacts")) {
			existingContacts = (ArrayList<ContactsModel>) getIntent().getSerializableExtra(
					"mExistsContacts");
		}
		if (getIntent().hasExtra("_intent_key")) {
			intentKey = getIntent().getStringExtra("_intent_key");
		}
		// Runs last, so existingContacts and intentKey are already read from the intent.
		loadContacts(isAdmin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected final void initLayout() {
		this.setContentView(R.layout.activity_contacts);
	}

	/**
	 * Null or empty converted lists leave contacts unchanged and start no task.
	 */
	protected void loadContacts(boolean admin) {
		List<User> userList = UserModel.getInstance(ContactBookSelectOneActivity.this)
				.fetchFromDisk(admin);
		List<ContactsModel> contactsList = UserModel.getInstance(ContactBookSelectOneActivity.this)
				.convertUserToConactact(userList);
		if (contactsList != null && contactsList.size() > 0) {
			contacts.clear();
			if (existingContacts != null && existingContacts.size() > 0) {
				for (ContactsModel model : existingContacts) {
					// List.remove drops only the first element equal to model, so this filtering
					// depends on ContactsModel.equals.
					contactsList.remove(model);
				}
			}
			contacts.addAll(contactsList);
			Collections.sort(contacts, new ContactComparator());
			new ContactsLoadTask(this).execute(this.contacts);
		}
	}

	@Override
	public final void setTitle(String title) {
		TextView titleView = super.findViewById(R.id.title_tv);
		titleView.setText(title);
	}

	@Override
	protected int getSearchType() {
		return 1;
	}

	@Override
	protected void initViews() {
		super.initViews();
		touchBackButton(R.string.cancel);
		this.setBackClickListener(this);
		this.enableHideKeyboardOnTouch();
		listView.setOnItemClickListener(new SelectOneItemClickListener(this));
		searchEdit.setOnTouchListener(new SelectOneTouchListener(this));
	}

	@Override
	protected final void fillData(HashMap<String, Object> param) {
		ArrayList<Object> mlistItems = (ArrayList<Object>) param.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) param.get("sectionsPos");
		this.items = mlistItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (adapter == null) {
			adapter = new PinnedHeaderSelectOneAdapter(this, mlistItems, mListSectionPos,
					indexLetters);
			adapter.setFilter(new ContactFilterListener(this));
			listView.setAdapter(adapter);
			View pinnedHeaderView = inflater.inflate(R.layout.pinned_list_item_default, listView,
					false);
			listView.setPinnedHeaderView(pinnedHeaderView);
			// 配置IndexBar
			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common,
					listView, false);
			indexBar.setSectionArr(indexLetters);
			indexBar.setData(listView, mlistItems, mListSectionPos);
			listView.setIndexBarView(indexBar);
			View previewView = inflater.inflate(R.layout.index_bar_preview, listView, false);
			listView.setPreviewView(previewView);
			listView.setOnScrollListener(adapter);

		} else {
			// Refresh path: the index bar is rebuilt around the new lists, and the existing
			// adapter is updated and notified.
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

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the left button is handled, and it closes the screen without setting a result.
		switch (id) {
		case R.id.btn_left:
			this.finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries the picked ContactsModel under "selectedContact". It is converted
		// to a User, returned as "back_one_user" with result code 200, and the screen finishes.
		// Other result codes are ignored.
		if (resultCode == 1) {
			ContactsModel model = (ContactsModel) data
					.getSerializableExtra("selectedContact");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("back_one_user",
					UserModel.getInstance(ContactBookSelectOneActivity.this).convertToUser(model));
			intent.putExtras(bundle);
			setResult(200, intent);
			finish();
		}
	}
	
}
