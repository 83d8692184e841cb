package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picks a feed type in the filter popup of ContactFeedListFragment: closes the popup and loads
 * that type anew (cache first, then the server).
 */
class FilterItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactFeedListFragment fragment;

    FilterItemClickListener(ContactFeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.filterPopup.dismiss();
        if (position < 0 || position >= fragment.filterTypes.size()) {
            return;
        }
        int type = fragment.filterTypes.get(position);
        if (type == fragment.currentType) {
            return;
        }
        fragment.currentType = type;
        fragment.totalCount = 0;
        fragment.pageIndex = 0;
        fragment.feedList.clear();
        fragment.feedAdapter.notifyDataSetChanged();
        fragment.updateHeader();
        fragment.loadTotalCount();
    }
}
