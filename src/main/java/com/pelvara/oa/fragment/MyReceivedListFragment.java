/*
 * Shows received reports of filter type 2 as a paged pull-to-refresh list on PageListFragment,
 * using ReportListAdapter. createView sets the page size to 20, enables both refresh directions,
 * wires the list and the empty view, and returns the inflated view. loadData builds either the
 * provider request or the local paged query, and MyReceivedModel.Response events come back through
 * onEvent.
 */
package com.pelvara.oa.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.adapter.ReportListAdapter;
import com.pelvara.oa.model.MyReceivedModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 收到的日志
 */
public class MyReceivedListFragment extends PageListFragment<ListView, MyReceivedModel.Response>{

    /**
     * Report columns read on the local query path; the update path passes null.
     */
    private static final String[] projection = new String[] {
        "_id",
        "reportId",
        "title",
        "type",
        "createdAt",
        "createdBy",
        "createdById",
        "reportTo",
        "CreateTime",
        "commentCount",
        "likeCount",
        "attachments",
        "newAttachments",
        "scope",
        "reportToIds",
        "content"
        };
    private final int tabIndex = 8;
    private ListView listView;
    /**
     * Type selection argument; createView sets it to 2.
     */
    private int filterType;

    @Override
    protected final View createView(LayoutInflater inflater) {
        super.pageSize = 20;
        super.refreshMode = com.pelvara.uicomp.widget.refreshable.PullToRefreshBase.Mode.BOTH;
        View view = inflater.inflate(0x7f03010e, null);
        filterType = 2;
        super.refreshView = (RefreshableListView)view.findViewById(0x7f0b0146);
        super.refreshView.setMode(super.refreshMode);
        listView = super.refreshView.getRefreshableView();
        // The ListView shows this view while the adapter is empty.
        View emptyView = inflater.inflate(0x7f0300bc, null);
        ImageView emptyImageView = emptyView.findViewById(0x7f0b03af);
        emptyImageView.setImageResource(0x7f020044);
        listView.setEmptyView(emptyView);
        // Created with a null cursor; it must be set before returning, or the base class throws.
        super.adapter = new ReportListAdapter(getActivity(), null, false);
        listView.setAdapter(super.adapter);
        listView.setOnItemClickListener(new ReportReceivedItemClickListener(this));
        return view;
    }

    @Override
    protected final void loadData(boolean read, boolean more) {
        super.loadData(read, more);
        // The offset is 0 unless loading more, when it equals the rows already shown, for example
        // 20 after one page.
        int offset = 0;
        if (more)
            offset = super.adapter.getCount();
        if (read)
        {
            // The provider request is sent as the selection type =? AND offset =? AND limit =?,
            // for example with 2, 20 and 20.
            StringBuffer selection = (new StringBuffer()).append("type").append(" =? AND ").append("offset").append(" =? AND ").append("limit").append(" =?");
            String selectionArgs[] = new String[3];
            selectionArgs[0] = Integer.toString(filterType);
            selectionArgs[1] = Integer.toString(offset);
            selectionArgs[2] = Integer.toString(super.pageSize);
            super.query(read, more, DataProvider.getUri(MyReceivedModel.class, more), null, selection.toString(), selectionArgs, null);
        } else
        {
            // Local paging, for example _id ASC LIMIT 20 OFFSET 20.
            StringBuffer sortOrder = (new StringBuffer()).append("_id").append(" ASC").append(" LIMIT ").append(Integer.toString(super.pageSize)).append(" OFFSET ").append(offset);
            super.query(read, more, DataProvider.getUri(MyReceivedModel.class, more), projection, null, null, sortOrder.toString());
        }
    }

    /**
     * Reached through the EventBus registration in PageListFragment.onCreate.
     */
    public void onEvent(MyReceivedModel.Response response)
    {
        super.handleResponse(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that returns REQUEST_CODE_COMPOSE reloads the first page through the
        // provider.
        if (resultCode == ActivitiesListFragment.REQUEST_CODE_COMPOSE)
            loadData(true, false);
    }

}
