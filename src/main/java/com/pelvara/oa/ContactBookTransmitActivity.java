/*
 * Shows the contact list used when forwarding something. Contacts come from disk, are sorted, and
 * get fixed department and group entries in front before ContactsLoadTask runs. fillData then
 * builds or refreshes a plain pinned-header adapter. A broadcast receiver listens for two refresh
 * actions and reloads through the static reloadContacts. Some results from launched screens make
 * this screen close as well.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvara.oa.adapter.PinnedHeaderDefaultAdapter;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactBookTransmitActivity extends BaseContactBookActivity {

	/**
	 * Handles both the local-refresh and the admin-view refresh actions; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new TransmitRefreshReceiver(this);

	/**
	 * Static entry into the private loadContacts, using the activity's current isAdmin flag.
	 */
	static void reloadContacts(ContactBookTransmitActivity activity) {
		activity.loadContacts(activity.isAdmin);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
		filter.addAction("com.pelvara.oa.action.refreshcontactsadminview");
		this.registerReceiver(refreshReceiver, filter);
		loadContacts(isAdmin);
	}

	@Override
	protected final void initLayout() {
		setContentView(R.layout.activity_contacts);
	}

	/**
	 * The loading indicator appears only when nothing is loaded yet, so refreshes run without it.
	 * hideLoading runs whatever the query returns, and a null or empty result keeps the current
	 * contacts and starts no task.
	 */
	private synchronized void loadContacts(boolean admin) {
		if (contacts == null || contacts.size() == 0) {
			// 提示正在加载
			showLoading();
		}
		List<ContactsModel> mListContacts = UserModel.getInstance(this)
				.queryUserFromDisk(admin);
		hideLoading();
		if (mListContacts != null && mListContacts != null && mListContacts.size() > 0) {
			contacts.clear();
			contacts.addAll(mListContacts);
			Collections.sort(contacts, new ContactComparator());
			// 增加群组和部门
			ContactsModel departmentModel = new ContactsModel();
			// These entries are added after sorting, so they stay at indices 0 and 1 regardless of
			// their keys. The contains checks depend on ContactsModel.equals.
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
			new ContactsLoadTask(this).execute(this.contacts);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public final void setTitle(String title) {
		TextView titleView = super.findViewById(R.id.title_tv);
		titleView.setText(title);
	}
	
	@Override
	protected final void initViews(){
		super.initViews();
		// The back button is hidden on this screen.
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		listView.setOnItemClickListener(new TransmitItemClickListener(this));
		searchEdit.setOnTouchListener(new TransmitTouchListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 with result 4, or request 1001 with RESULT_OK (1001 is the code
		// ContactSettingActivity.start uses), also closes this screen; any other result is
		// ignored.
		if (requestCode == 0 && resultCode == 4) {
			finish();
		} else if (requestCode == 1001 && resultCode == RESULT_OK) {
			finish();
		}
	}
	@Override
	protected final void fillData(final HashMap<String, Object> param) {
		ArrayList<Object> mlistItems = (ArrayList<Object>) param.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) param.get("sectionsPos");
		this.items = mlistItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (adapter == null) {
			// Default adapter without checkboxes; a selection goes through
			// TransmitItemClickListener.
			adapter = new PinnedHeaderDefaultAdapter(this, mlistItems, mListSectionPos, indexLetters);
			adapter.setFilter(new ContactFilterListener(this));
			listView.setAdapter(adapter);
			View pinnedHeaderView = inflater.inflate(R.layout.pinned_list_item_default, listView,
					false);
			listView.setPinnedHeaderView(pinnedHeaderView);
			// 配置IndexBar
			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common, listView,
					false);
			indexBar.setSectionArr(indexLetters);
			indexBar.setData(listView, mlistItems, mListSectionPos);
			listView.setIndexBarView(indexBar);
			View previewView = inflater.inflate(R.layout.index_bar_preview, listView, false);
			listView.setPreviewView(previewView);
			listView.setOnScrollListener(adapter);

		} else {
			// Refresh path: a new index bar is bound to the new lists, and the existing adapter is
			// updated and notified.
			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common, listView,
					false);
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
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
}
