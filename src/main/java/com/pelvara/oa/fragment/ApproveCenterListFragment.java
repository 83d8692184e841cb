/*
 * Shows a paged, pull-to-refresh list of approval items filtered by a target id and loads its
 * pages through DataProvider. createView copies the target id, sets the page size and refresh
 * mode, and attaches the inherited refreshView and adapter to the list. loadData builds a remote
 * or a local query, and onEvent passes each response to the inherited handleResponse. Only the
 * back button is handled; it closes the activity.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.ApproveCenterListModel$Response;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.ApproveCenterFragmentActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.model.ApproveCenterListModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

//审批
public class ApproveCenterListFragment extends PageListFragment<ListView, ApproveCenterListModel$Response> implements View.OnClickListener {
    /**
     * Local projection. The index constants that follow give each column's position in it; for
     * example, status = 12.
     */
    private static final String[] columns = new String[] {"_id",
            "approveCenterId", "objecttype", "title", "content", "notice",
            "type", "commentCount", "likeCount", "createdAt", "createdById",
            "createdBy", "status", "comment", "meta", "CreateTime", "approveCenterContntId"};
    private final int approveCenterId = 1, objectType = 2, title = 3, content = 4, notice = 5, type = 6, commentCount = 7, likeCount = 8, createdAt = 9, createdById = 10, createdBy = 11,
            status = 12, comment = 13, meta = 14, createTime = 15, contentId = 16;
    private ListView listView;
    private String targetId;

    @Override
    protected final View createView(LayoutInflater inflater) {
        // The static value is read once per view creation, so a later change to
        // ApproveCenterFragmentActivity.targetId is seen only after the view is rebuilt. It is
        // sent as the third filter argument.
        targetId = ApproveCenterFragmentActivity.targetId;
        pageSize = 20;
        refreshMode= PullToRefreshBase.Mode.BOTH;

        View view = inflater.inflate(R.layout.li_approve_list, null);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.review);

        this.refreshView = (RefreshableListView)view.findViewById(R.id.refreshListView);
        this.refreshView.setMode(refreshMode);
        this.listView = refreshView.getRefreshableView();

        this.adapter = new ApproveListAdapter(this, getActivity());
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new ApproveItemClickListener(this));
        return view;
    }

    @Override
    protected final void loadData(boolean fromResume, boolean fromRemote) {
        super.loadData(fromResume, fromRemote);
        int endCommentId = 0;
        // Remote loads take the last row's approveCenterId (column 1) as endMessageId. Empty lists
        // and local loads send 0.
        if(this.adapter.getCount() > 0) {
            AdapterCursor cursor = (AdapterCursor)this.adapter.getItem(this.adapter.getCount() - 1);
            endCommentId = fromRemote ? Integer.valueOf(cursor.getString(1)) : 0;
        }

        if(fromResume) {
            StringBuffer filteBuffer = new StringBuffer();
            // The selection carries three arguments in this order, for example {"52", "20",
            // targetId}.
            filteBuffer.append("endMessageId").append(" =? AND ").append("limit").append(" =? AND ").append("targetId").append(" =?");
            String[] filterParams = new String[] {
                    Integer.toString(endCommentId), Integer.toString(pageSize), targetId
            };
            query(fromResume, fromRemote, DataProvider.getUri(ApproveCenterListModel.class, fromRemote), null, filteBuffer.toString(), filterParams, null);

        }else {
            // Local loads always restart at offset 0. Remote loads skip the rows already in the
            // adapter, giving "_id ASC LIMIT 20 OFFSET 20" after one page.
            int count = fromRemote ? this.adapter.getCount() : 0;
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append("_id").append(" ASC").append(" LIMIT ").append(Integer.toString(pageSize)).append(" OFFSET ").append(count);
            query(fromResume, fromRemote, DataProvider.getUri(ApproveCenterListModel.class, fromRemote), columns, null, null, sortBuffer.toString());
        }
    }



    public void onEvent(ApproveCenterListModel$Response response) {
        handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_btn) {
            getActivity().finish();
        }
    }
}
