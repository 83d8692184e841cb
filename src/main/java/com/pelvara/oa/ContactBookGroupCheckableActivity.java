/*
 * Extends the checkable picker to select groups. It listens on the EventBus for
 * ApprovalCloseEvent, which the single-choice search screen posts. Confirm returns
 * selectedContacts2 under result code 201 and posts it with the event key when one is set.
 * loadContacts is replaced by a group loader on a new thread, whose output reaches fillData.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.oa.adapter.PinnedHeaderGroupCheckableAdapter;
import com.pelvara.oa.approval.element.event.ApprovalCloseEvent;
import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactBookGroupCheckableActivity extends ContactBookCheckableActivity {
	private ArrayList<ChatData> chatList = new ArrayList<ChatData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, and scrollHandler is assigned before it too, so both
		// are in place before the inherited setup runs. The registration is removed in onDestroy.
		EventBus.getDefault().register(this);
		scrollHandler = new ContactsDataCallback(ContactBookGroupCheckableActivity.this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Closes this screen when another screen, such as a single-choice search, posts
	 * ApprovalCloseEvent.
	 */
	public void onEvent(ApprovalCloseEvent event) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Does not call super.onClick, so only the confirm button is handled here.
		switch (v.getId()) {
		case R.id.btn_contactbook_multiple_select_confirm:
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedContacts", selectedContacts2);
			data.putExtras(bundle);
			// The result is set before finish; the event is posted only when eventKey is
			// non-empty.
			setResult(201, data);
			if (eventKey != null && !TextUtils.isEmpty(eventKey)) {
				EventBus.getDefault().post(new ContactsSelectedEvent(eventKey, selectedContacts2));
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void initViews() {
		super.initViews();
		listView.setOnItemClickListener(new CheckableItemClickListener(ContactBookGroupCheckableActivity.this));
		setTitleRes(R.string.group_list_title);
		setSelectCallback(new CheckableSelectCallback(this));
	}

	@Override
	protected final synchronized void loadContacts(final boolean offLineFirst) {
		Runnable run = new LoadGroupsCheckableRunnable(ContactBookGroupCheckableActivity.this);
		new Thread(run).start();
	}

	@Override
	protected final void fillData(HashMap<String, Object> result) {

		ArrayList<Object> mListItems = (ArrayList<Object>) result.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) result.get("sectionsPos");
		this.items = mListItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (adapter == null) {
			adapter = new PinnedHeaderGroupCheckableAdapter(ContactBookGroupCheckableActivity.this, mListItems, mListSectionPos, indexLetters);
			// Checkboxes follow multiSelect. Earlier selections are passed on only when there is
			// at least one.
			adapter.setCheckBox(multiSelect);
			adapter.setSelectdChangeListener(this);
			if (selectedContacts2 != null && selectedContacts2.size() > 0) {
				adapter.setmSelectedUsers(selectedContacts2);
			}
			adapter.setFilter(new ContactFilterListener(ContactBookGroupCheckableActivity.this));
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
			// Later calls keep the adapter and update its lists, sections and index bar.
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

}
