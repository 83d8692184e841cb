/*
 * Shows MyOutsideAllModel records in a paged pull-to-refresh list built on PageListFragment,
 * queried through DataProvider. createView sets the page size and refresh mode and wires the
 * adapter, empty view and item clicks. loadData builds the query for the first or next page, and
 * onEvent hands each MyOutsideAllModel.Response to handleResponse. onResume and the refresh result
 * code both reload from the first page.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.OutsideListAdapter;
import com.pelvara.oa.model.MyOutsideAllModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

public class MyOutsideAllListFragment extends PageListFragment<ListView, MyOutsideAllModel.Response> {
    private int type;
    private ListView listView;

    /**
     * Projection for the non-local query; the local query passes null instead.
     */
    private static final String[] queryColumns = new String[]{
            "_id",
            "outsideId",
            "createdAt",
            "createdBy",
            "customer",
            "place",
            "poi",
            "mapServiceVendor",
            "commentCount",
            "likeCount",
            "attachments",
            "content",
            "coordinate",
            "reportToIds",
            "createdById",
            "CreateTime"
    };
    private final int defaultType = 7;

    @Override
    protected final View createView(LayoutInflater inflater) {
        // Page size and refresh mode are set first so setMode below applies this mode.
        pageSize = 20;
        refreshMode = PullToRefreshBase.Mode.BOTH;

        View view = inflater.inflate(R.layout.activity_outside_list, null);
        refreshView = (RefreshableListView) view.findViewById(R.id.list);
        refreshView.setMode(refreshMode);
        listView = refreshView.getRefreshableView();

        // Type 0 is the value sent as the type selection argument of local queries.
        type = 0;

        View emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ImageView emptyIcon = emptyView.findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.no_outside);

        listView.setEmptyView(emptyView);
        // The adapter starts with a null cursor.
        adapter = new OutsideListAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AnnouncementItemClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        // Reloads the first page from the local source each time the fragment resumes.
        loadData(true, false);
        super.onResume();
    }

    @Override
    protected final void loadData(boolean isLocal, boolean isLoadMore) {
        super.loadData(isLocal, isLoadMore);
        // Load-more continues after the rows already shown, e.g. 20 rows give offset 20; otherwise
        // paging starts at 0.
        int offset = isLoadMore ? adapter.getCount() : 0;

        // Local queries pass type, offset and page size as selection arguments; the other path
        // puts paging into the sort clause, e.g. _id ASC LIMIT 20 OFFSET 40.
        if (isLocal) {
            StringBuffer selection = new StringBuffer();
            selection.append("type").append(" =? AND ")
                    .append("offset").append(" =? AND ")
                    .append("limit").append(" =?");

            String[] selectionArgs = new String[]{
                    Integer.toString(type),
                    Integer.toString(offset),
                    Integer.toString(pageSize)
            };
            query(isLocal, isLoadMore, DataProvider.getUri(MyOutsideAllModel.class, isLoadMore),
                    null, selection.toString(), selectionArgs, null);
        } else {
            StringBuffer sortOrder = new StringBuffer();
            sortOrder.append("_id").append(" ASC")
                    .append(" LIMIT ").append(Integer.toString(pageSize))
                    .append(" OFFSET ").append(offset);
            query(isLocal, isLoadMore, DataProvider.getUri(MyOutsideAllModel.class, isLoadMore),
                    queryColumns, null, null, sortOrder.toString());
        }
    }

    public void onEvent(MyOutsideAllModel.Response event) {
        handleResponse(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page when a child screen returns
        // ActivitiesListFragment.RESULT_CODE_REFRESH.
        if (resultCode == ActivitiesListFragment.RESULT_CODE_REFRESH) {
            loadData(true, false);
        }
    }
}
