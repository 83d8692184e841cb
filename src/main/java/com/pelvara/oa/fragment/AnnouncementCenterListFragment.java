/*
 * Shows a paged, pull-to-refresh list of announcements and loads its pages through DataProvider.
 * createView sets the page size and refresh mode, then attaches the inherited refreshView and
 * adapter to the list along with an item-click listener. loadData builds the query for either a
 * remote or a local URI, and onEvent passes each response to the inherited handleResponse. The
 * back button closes the activity, and the new-notice button opens NoticeActivity.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.AnnouncementCenterListModel$Response;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.NoticeActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.model.AnnouncementCenterListModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

//公告
public class AnnouncementCenterListFragment extends PageListFragment<ListView, AnnouncementCenterListModel$Response> implements View.OnClickListener {
    /**
     * Projection for local queries. The index constants below are positions in this array, so
     * adding or reordering a column means shifting them too.
     */
    private static final String[] columns = new String[] {"_id",
            "announcementCenterId", "content", "notice", "commentCount",
            "likeCount", "attachments", "createdAt", "createdById", "createdBy",
            "CreateTime", "title", "announcementCenterContentId"};
    private final int announcementCenterId = 1, content = 2, notice = 3, commentCount = 4, likeCount = 5, attachments = 6, createdAt = 7, createdById = 8, createdBy = 9, createTime = 10, title = 11, contentId = 12;
    private ListView listView;


    @Override
    protected final View createView(LayoutInflater inflater) {
        // Both values must be set before loadData runs: pageSize becomes the limit of every query,
        // and refreshMode allows pulling from both ends.
        pageSize = 20;
        refreshMode = PullToRefreshBase.Mode.BOTH;

        View view = inflater.inflate(R.layout.li_approve_list, null);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.announcement);

        this.refreshView = (RefreshableListView)view.findViewById(R.id.refreshListView);
        this.refreshView.setMode(refreshMode);
        this.listView = refreshView.getRefreshableView();
        this.adapter = new AnnouncementListAdapter(this, getActivity());
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AnnouncementItemClickListener(this));
        // The layout's new-notice button is made visible here and routed to onClick.
        View v = view.findViewById(R.id.new_notice);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
        return view;
    }

    @Override
    protected final void loadData(boolean fromResume, boolean fromRemote) {
        super.loadData(fromResume, fromRemote);
        int endCommentId = 0;
        // For remote loads, the last row's column 1 (announcementCenterId) is parsed as the
        // offset; a last row with id "37" gives 37. A non-numeric value makes Integer.valueOf
        // throw. Empty lists and local loads use 0.
        if(this.adapter.getCount() > 0) {
            AdapterCursor cursor = (AdapterCursor)this.adapter.getItem(this.adapter.getCount() - 1);
            endCommentId = fromRemote ? Integer.valueOf(cursor.getString(1)) : 0;
        }

        // Resume loads pass offset and limit as selection arguments, for example {"37", "20"},
        // with no projection.
        if(fromResume) {
            StringBuffer filteBuffer = new StringBuffer();
            filteBuffer.append("offset").append(" =? AND ").append("limit").append(" =?");
            String[] filterParams = new String[] {
                    Integer.toString(endCommentId), Integer.toString(pageSize)
            };
            query(fromResume, fromRemote, DataProvider.getUri(AnnouncementCenterListModel.class, fromRemote), null, filteBuffer.toString(), filterParams, null);

        }else {
            // Otherwise paging goes into the sort order. With 40 rows loaded remotely it becomes
            // "_id ASC LIMIT 20 OFFSET 40", while local loads always start at offset 0.
            int count = fromRemote ? this.adapter.getCount() : 0;
            StringBuffer sortBuffer = new StringBuffer();
            sortBuffer.append("_id").append(" ASC").append(" LIMIT ").append(Integer.toString(pageSize)).append(" OFFSET ").append(count);

            query(fromResume, fromRemote,DataProvider.getUri(AnnouncementCenterListModel.class, fromRemote), columns, null, null, sortBuffer.toString());
        }
    }

    public void onEvent(AnnouncementCenterListModel$Response response) {
        handleResponse(response);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_btn) {
            getActivity().finish();
        }else if(v.getId() == R.id.new_notice) {
            startActivity(new Intent(getActivity(), NoticeActivity.class));
        }

    }
}
