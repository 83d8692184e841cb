/*
 * A pull-to-refresh page list of reports the current user created (type 1), built on
 * PageListFragment. loadData picks one of two paths. A fresh load sends type, offset and limit as
 * selection arguments to the provider URI. Other loads read cached rows with a fixed projection
 * and LIMIT/OFFSET paging in the sort order. Responses arrive via onEvent and go to
 * handleResponse. A broadcast receiver for approval actions is registered on the activity in
 * createView and unregistered in onDestroy, so the two calls must use the same activity.
 */
package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ReportListAdapter;
import com.pelvara.oa.model.MyCreatedModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

public class MyCreatedListFragment extends PageListFragment<ListView, MyCreatedModel.Response> {
    /**
     * Columns read on the cached path; the fresh path passes a null projection.
     */
    private static final String[] projection = new String[]{"_id", "reportId", "title", "type", "createdAt",
            "createdBy", "createdById", "reportTo", "CreateTime", "commentCount", "likeCount", "attachments",
            "newAttachments", "scope", "reportToIds", "content"};

    private final int pageSize3 = 8;
    int reportType;
    private ListView listView;
    /**
     * Created with the fragment and holding a reference to it; it handles the approval broadcasts
     * registered in createView.
     */
    private BroadcastReceiver approvalReceiver = new ApprovalReceiver(this);

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used in createView before the fragment is torn down.
        getActivity().unregisterReceiver(approvalReceiver);
        super.onDestroy();
    }

    @Override
    protected final View createView(LayoutInflater inflater) {
        // The inherited page size and refresh mode must be set before loadData uses them; BOTH
        // allows refreshing from either end.
        pageSize = 20;
        refreshMode = PullToRefreshBase.Mode.BOTH;
        View v = inflater.inflate(R.layout.refreshable_list_layout, null);
        // 获取可下拉刷新的View

        refreshView = (RefreshableListView) v.findViewById(R.id.colleagues_list);
        refreshView.setMode(refreshMode);
        listView = refreshView.getRefreshableView();
        // Sent as the "type" selection argument on fresh loads.
        reportType = 1;
        View emptyView = inflater.inflate(R.layout.list_view_empty, null);
        ImageView emportImageView = emptyView.findViewById(R.id.empty_back_image);
        emportImageView.setImageResource(R.drawable.report_bg);
        listView.setEmptyView(emptyView);

        // The adapter starts empty; the list shows emptyView until rows arrive.
        adapter = new ReportListAdapter(getActivity(), null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CreatedItemClickListener(this));

        // Registers on every createView call. Only actions named com.pelvara.oa.action.approval
        // reach the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvara.oa.action.approval");
        // Registered against the activity, so the receiver outlives this view until onDestroy
        // unregisters it.
        getActivity().registerReceiver(approvalReceiver, filter);

        return v;
    }

    @Override
    protected final void loadData(boolean fresh, boolean nextPage) {
        super.loadData(fresh, nextPage);

        // Paging continues after the rows the adapter already holds; a non-paging load starts at
        // 0.
        int curSize = nextPage ? adapter.getCount() : 0;
        if (fresh) {
            // The three placeholders bind to reportType, curSize and pageSize, in that order.
            StringBuffer selection = new StringBuffer().append("type").append(" =? AND ").append("offset")
                    .append(" =? AND ").append("limit").append(" =?");
            String[] selectionArgs = new String[]{Integer.toString(reportType), Integer.toString(curSize),
                    Integer.toString(pageSize)};
            query(fresh, nextPage, DataProvider.getUri(MyCreatedModel.class, nextPage), null,
                    selection.toString(), selectionArgs, null);
        } else {
            // For example, pageSize 20 with 20 rows shown gives "_id ASC LIMIT 20 OFFSET 20", the
            // second page by _id.
            StringBuffer sortOrder = new StringBuffer().append("_id").append(" ASC").append(" LIMIT ")
                    .append(Integer.toString(pageSize)).append(" OFFSET ").append(curSize);
            query(fresh, nextPage, DataProvider.getUri(MyCreatedModel.class, nextPage), projection, null, null,
                    sortOrder.toString());
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(MyCreatedModel.Response response) {
        handleResponse(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks resultCode against REQUEST_CODE_COMPOSE; when it matches, the list reloads from
        // the first page.
        if (resultCode == ActivitiesListFragment.REQUEST_CODE_COMPOSE) {
            loadData(true, false);
        }
    }
}
