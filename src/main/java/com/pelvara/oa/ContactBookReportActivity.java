/*
 * Report-recipient variant of the checkable contact book: it attaches a report-specific item click
 * listener and builds or refreshes a checkable pinned-header adapter from each sectioned list
 * handed to fillData. The first fillData call wires the adapter, pinned header, index bar, preview
 * and scroll listener to the list view. Later calls only swap the new data into the existing
 * adapter.
 */
package com.pelvara.oa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvara.oa.adapter.PinnedHeaderReportAdapter;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.uicomp.listviewfilter.ui.IndexBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactBookReportActivity extends ContactBookCheckableActivity {
	
	@Override
	protected void initViews() {
		super.initViews();
		listView.setOnItemClickListener(new ReportItemClickListener(this));
	}
	
	@Override
	protected final void fillData(final HashMap<String, Object> param) {
		// param must carry the items under "datas" and the section header positions under
		// "sectionsPos"; a missing key passes null lists on to the adapter and index bar.
		ArrayList<Object> mlistItems = (ArrayList<Object>) param.get("datas");
		ArrayList<Integer> mListSectionPos = (ArrayList<Integer>) param.get("sectionsPos");
		this.items = mlistItems;
		this.positions = mListSectionPos;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (adapter == null) {
			adapter = new PinnedHeaderReportAdapter(this, mlistItems, mListSectionPos, indexLetters);
			adapter.setIsCheckable(true);
			adapter.setSelectdChangeListener(this);
			// Contacts already chosen are pushed into the new adapter so they show as checked; a
			// null or empty selection is skipped.
			if (selectedContacts2 != null && selectedContacts2.size() > 0) {
				adapter.setmSelectedUsers(selectedContacts2);
			}
			adapter.setFilter(new ContactFilterListener(this));
			listView.setAdapter(adapter);
			View pinnedHeaderView = inflater.inflate(R.layout.pinned_list_item_default, listView, false);
			listView.setPinnedHeaderView(pinnedHeaderView);
			// 配置IndexBar
			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common, listView, false);
			indexBar.setSectionArr(indexLetters);
			indexBar.setData(listView, mlistItems, mListSectionPos);
			listView.setIndexBarView(indexBar);
			View previewView = inflater.inflate(R.layout.index_bar_preview, listView, false);
			listView.setPreviewView(previewView);
			listView.setOnScrollListener(adapter);

		} else {
			// A fresh index bar is inflated on every refresh because setData binds it to the
			// specific lists passed in.
			IndexBarView indexBar = (IndexBarView) inflater.inflate(R.layout.index_bar_common, listView, false);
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
