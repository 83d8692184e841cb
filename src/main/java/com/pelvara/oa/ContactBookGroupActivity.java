/*
 * Shows the group list in an indexed list with pinned section headers. onCreate registers a
 * receiver for the local refresh action and starts loadGroups on a new thread. Results come back
 * through fillData as a map holding items and section positions. The first call to fillData builds
 * the adapter, header, index bar and preview popup; later calls push the new lists into that
 * adapter. filterUserGroups keeps only the groups whose member-id JSON contains the current user.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelvara.oa.adapter.PinnedHeaderGroupAdapter;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.YXUser;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactBookGroupActivity extends BaseContactBookActivity {
	private ArrayList<ChatData> chatList = new ArrayList<ChatData>();
	private BroadcastReceiver refreshReceiver = new RefreshReceiver(ContactBookGroupActivity.this);
	private Button emptyAddButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so any handler the base class assigned there is replaced.
		handler = new GroupDataListener(ContactBookGroupActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvara.oa.action.refreshcontactsLOCAL");
		registerReceiver(refreshReceiver, filter);
		// Loading starts after the receiver is registered, so a refresh broadcast sent during the
		// load is still received.
		loadGroups(selectMode);
	}

	@Override
	protected final void initLayout() {
		setContentView(R.layout.activity_contactbook_group);
	}

	@Override
	protected void initViews() {
		super.initViews();
		LinearLayout view = findViewById(R.id.layout_select_members_bar);
		// Hidden here, but onResume makes the bar visible again.
		view.setVisibility(View.GONE);

		listView.setOnItemClickListener(new GroupItemClickListener(ContactBookGroupActivity.this));
		setTitleRes(R.string.group_list_title);
		setSelectCallback(new GroupSelectCallback(this));
		emptyAddButton = findViewById(R.id.groupbtn_empty_add_button);
		emptyAddButton.setOnClickListener(new AddButtonClickListener(this));
	}

	@Override
	protected void onResume() {

		// Both branches show the bar and hide the right button. Only the empty-list add button
		// differs: it is shown when there are no items.
		if (items.size() == 0) {
			findViewById(R.id.layout_select_members_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.contactbook_controller_rightbtn).setVisibility(View.GONE);
			emptyAddButton.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_select_members_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.contactbook_controller_rightbtn).setVisibility(View.GONE);
			emptyAddButton.setVisibility(View.GONE);
		}

		super.onResume();
	}

	@Override
	protected final void fillData(HashMap<String, Object> result) {
		// Unchecked casts: the map must hold an ArrayList under "datas" and a list of Integer
		// under "sectionsPos".
		ArrayList<Object> mListItems = (ArrayList<Object>) result.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) result.get("sectionsPos");
		this.items = mListItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Only the first call creates the adapter and attaches the pinned header, the index bar,
		// the preview popup and the scroll listener.
		if (adapter == null) {
			adapter = new PinnedHeaderGroupAdapter(ContactBookGroupActivity.this, mListItems, mListSectionPos, indexLetters);
			adapter.setFilter(new ContactFilterListener(ContactBookGroupActivity.this));
			listView.setAdapter(adapter);

			View layout = inflater.inflate(R.layout.layout_pinned_header, listView, false);
			listView.setPinnedHeaderView(layout);

			IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.layout_indexbar2, listView, false);
			indexBarView.setSectionArr(indexLetters);
			indexBarView.setData(listView, mListItems, mListSectionPos);
			listView.setIndexBarView(indexBarView);

			View view = inflater.inflate(R.layout.layout_popup, listView, false);
			listView.setPreviewView(view);

			listView.setOnScrollListener(adapter);
		} else {
			// A fresh index bar is inflated on every refresh so that it matches the new section
			// positions.
			IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.layout_indexbar2, listView, false);
			indexBarView.setSectionArr(indexLetters);
			indexBarView.setData(listView, mListItems, mListSectionPos);
			listView.setIndexBarView(indexBarView);
			adapter.setmListItems(mListItems);
			adapter.setmListSectionPos(mListSectionPos);
			adapter.setSectionArr(indexLetters);
			adapter.notifyDataSetChanged();
		}

	}

	private void loadGroups(final boolean offLineFirst) {
		Runnable run = new LoadGroupsRunnable(ContactBookGroupActivity.this, offLineFirst);
		// Each call starts its own thread.
		new Thread(run).start();
	}

	/**
	 * @return 与用户相关的群组
	 */
	List<Groups> filterUserGroups(List<Groups> chats) {
		// A group is kept when any element of its userIds JSON array, read as a string, equals the
		// user's id. For example, with ["7","12"] and id "12", the group matches at index 1.
		YXUser am = YXUser.currentUser(ContactBookGroupActivity.this);
		List<Groups> groups = new ArrayList<Groups>();
		for (int i = 0; i < chats.size(); i++) {
			Groups chat = chats.get(i);
			String userIds = chat.getUserIds();
			// Null or empty userIds, and malformed JSON, leave the group out.
			if (!TextUtils.isEmpty(userIds)) {
				try {
					JSONArray jsonArray = new JSONArray(userIds);

					labelIdJudge: for (int j = 0; j < jsonArray.length(); j++) {
						if (jsonArray.getString(j).equals(am.getId())) {
							groups.add(chat);
							// Stops at the first match, so a group is added at most once.
							break labelIdJudge;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groups;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);
	}

}
