/*
 * Lists contacts that can be chosen as targets when passing a chat on, with an entry for groups at
 * the top, and builds on the checkable contact book base class. loadContacts reads users from
 * disk, turns them into sorted contacts, and gives them to ContactsLoadTask. The task's result
 * comes back into fillData as a map of items and section positions. The first fillData call builds
 * the adapter and the pinned header, index bar and preview views, and later calls only replace the
 * data.
 */
package com.pelvara.oa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.oa.adapter.PinnedHeaderScopeAdapter;
import com.pelvara.oa.adapter.SelectedChangeListener;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.util.ContactComparator;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChatTransmitContactBookActivity extends ContactBookCheckableActivity
		implements View.OnClickListener, SelectedChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The scroll handler and the "_key" event key are set after the base onCreate has run.
		scrollHandler = new ContactDataListener(
				ChatTransmitContactBookActivity.this);
		if (getIntent().hasExtra("_key")) {
			eventKey = getIntent().getStringExtra("_key");
		}
	}

	@Override
	protected synchronized final void loadContacts(boolean flag) {
		List<User> list = UserModel.getInstance(
				ChatTransmitContactBookActivity.this).fetchFromDisk(flag);
		List<ContactsModel> contactsList = UserModel.getInstance(
				ChatTransmitContactBookActivity.this).convertUserToConactact(
				list);
		if (contactsList != null && contactsList.size() > 0) {
			contacts.clear();
			contacts.addAll(contactsList);
			Collections.sort(contacts, new ContactComparator());
			// The group entry is added after sorting, so it stays at index 0 and does not depend
			// on the comparator.
			addGroupEntry();
			new ContactsLoadTask(ChatTransmitContactBookActivity.this)
					.execute(new List[]{contacts});
		}
	}

	protected final void addGroupEntry() {
		ContactsModel groupLine = new ContactsModel();
		groupLine.setContactId("0");
		groupLine.setFullname("群组");
		groupLine.setKey("☆群组");
		groupLine.setType(3);

		// Whether a second group entry is added depends on ContactsModel.equals matching this new
		// object.
		if (!contacts.contains(groupLine))
			contacts.add(0, groupLine);
	}

	@Override
	protected final void initViews() {
		super.initViews();
		listView.setOnItemClickListener(new TransmitContactItemClickListener(this));

		searchEdit.setOnTouchListener(new ContactTouchListener(this));
	}

	@Override
	protected final void fillData(HashMap<String, Object> map) {
		// The map must hold "datas" and "sectionsPos"; both are cast without a check.
		ArrayList<Object> items = (ArrayList<Object>) map
				.get("datas");
		ArrayList<Integer> positions = (ArrayList<Integer>) map
				.get("sectionsPos");
		this.items = items;
		this.positions = positions;
		final LayoutInflater inflater = (LayoutInflater) ChatTransmitContactBookActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The adapter and its header, index bar and preview views are created only on the first
		// call.
		if (adapter == null) {
			adapter = new PinnedHeaderScopeAdapter(
					ChatTransmitContactBookActivity.this, items, positions,
					indexLetters);
			adapter.setCheckBox(multiSelect);

			adapter.setIsCheckable(true);
			adapter.setSelectdChangeListener(ChatTransmitContactBookActivity.this);

            //已经选择的用户
			if (selectedContacts2 != null && selectedContacts2.size() > 0) {
				adapter.setmSelectedUsers(selectedContacts2);
			}

			adapter.setFilter(new ContactFilterListener(this));
			listView.setAdapter(adapter);

			// set pinned header view
			View v = inflater.inflate(
					com.pelvara.oa.R.layout.contactbook_header_pinned_list_view,
					listView, false);
			listView.setPinnedHeaderView(v);

			// set index bar view
			IndexBarView indexBarView = (IndexBarView) inflater.inflate(
					com.pelvara.oa.R.layout.list_index_bar_view, listView, false);
			indexBarView.setSectionArr(this.indexLetters);
			indexBarView.setData(listView, items, positions);
			listView.setIndexBarView(indexBarView);

			// set preview area view
			View previewView = inflater.inflate(
					com.pelvara.oa.R.layout.list_index_indcator_view, listView, false);
			listView.setPreviewView(previewView);

			listView.setOnScrollListener(adapter);

		} else {
			// Later calls still inflate a new index bar each time, so that it matches the new
			// sections, and then update the adapter's data in place.
			IndexBarView indexBarView = (IndexBarView) inflater.inflate(
					com.pelvara.oa.R.layout.list_index_bar_view, listView, false);
			indexBarView.setSectionArr(this.indexLetters);
			indexBarView.setData(listView, items, positions);
			listView.setIndexBarView(indexBarView);
			adapter.setmListItems(items);
			adapter.setmListSectionPos(positions);
			adapter.setSectionArr(indexLetters);
			adapter.notifyDataSetChanged();
		}
	}

}
