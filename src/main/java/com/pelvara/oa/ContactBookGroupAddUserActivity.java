/*
 * Extends the checkable contact picker for adding users to a group, with the current members
 * passed in as "mExistsContacts". Those members are read before the inherited setup runs and are
 * handed to PinnedHeaderAddUserAdapter when non-empty. fillData builds the adapter and its index
 * list on the first call and only swaps the data afterwards. The avatar strip is rebuilt from
 * selectedContacts2.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.oa.adapter.PinnedHeaderAddUserAdapter;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactBookGroupAddUserActivity extends ContactBookCheckableActivity {
	protected ArrayList<ContactsModel> existContacts = new ArrayList<ContactsModel>();

	@Override
	protected final void refreshSelectedViews() {
		// Rebuilds the whole strip from selectedContacts2 in list order; an empty or null list
		// leaves the strip empty.
		selectedContainer.removeAllViews();

		if (selectedContacts2 != null && selectedContacts2.size() > 0) {
			for (int i = 0; i < selectedContacts2.size(); i++) {
				addSelectedView(selectedContacts2.get(i));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the member list is in place before any inherited setup
		// that may reach fillData.
		if (getIntent().getExtras() != null && getIntent().hasExtra("mExistsContacts")) {
			existContacts = (ArrayList<ContactsModel>) getIntent().getSerializableExtra("mExistsContacts");// 群成员
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Replaces the item-click and search-field touch listeners that the parent set.
		listView.setOnItemClickListener(new AddUserItemClickListener(ContactBookGroupAddUserActivity.this));
		searchEdit.setOnTouchListener(new AddUserTouchListener(ContactBookGroupAddUserActivity.this));
	}

	@Override
	protected final void fillData(HashMap<String, Object> result) {
		ArrayList<Object> mListItems = (ArrayList<Object>) result.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) result.get("sectionsPos");
		this.items = mListItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (adapter == null) {
			adapter = new PinnedHeaderAddUserAdapter(ContactBookGroupAddUserActivity.this, mListItems, mListSectionPos, indexLetters);
			// Rows get checkboxes and report toggles to this activity. Existing members are passed
			// on only when there is at least one.
			adapter.setIsCheckable(true);
			adapter.setSelectdChangeListener(this);
			if (existContacts != null && existContacts.size() > 0) {
				((PinnedHeaderAddUserAdapter) adapter).setmExistsContacts(existContacts);
			}
			adapter.setFilter(new ContactFilterListener(ContactBookGroupAddUserActivity.this));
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
			// On refresh, a new index bar is inflated and the existing adapter is given the new
			// lists.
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
