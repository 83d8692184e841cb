package com.pelvara.oa.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.PostDetailActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.model.CommentsListModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * Paged list of the unread comments (CommentsListModel); a tap opens the post commented on.
 */
public class UnReadCommentsListFragment extends PageListFragment<ListView, CommentsListModel.Response>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String[] columns = new String[] {"_id",
            CommentsListModel.COLUMN_UNREADCOMMENTID, CommentsListModel.COLUMN_OBJECTID,
            CommentsListModel.COLUMN_SOURCEID, CommentsListModel.COLUMN_TITLE,
            CommentsListModel.COLUMN_CONTENT, CommentsListModel.COLUMN_CREATEDAT};

    @Override
    protected final View createView(LayoutInflater inflater) {
        pageSize = 20;
        refreshMode = PullToRefreshBase.Mode.BOTH;
        View view = inflater.inflate(R.layout.li_approve_list, null);
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.comment);
        refreshView = (RefreshableListView) view.findViewById(R.id.refreshListView);
        refreshView.setMode(refreshMode);
        ListView listView = refreshView.getRefreshableView();
        adapter = new UnreadCommentListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected final void loadData(boolean fromResume, boolean fromRemote) {
        super.loadData(fromResume, fromRemote);
        // Remote pages continue after the rows shown; local reads page the cached table.
        int count = fromRemote ? adapter.getCount() : 0;
        if (fromResume) {
            String[] filterParams = new String[] {Integer.toString(count), Integer.toString(pageSize)};
            query(fromResume, fromRemote, DataProvider.getUri(CommentsListModel.class, fromRemote), null,
                    "offset =? AND limit =?", filterParams, null);
        } else {
            String sort = "_id ASC LIMIT " + pageSize + " OFFSET " + count;
            query(fromResume, fromRemote, DataProvider.getUri(CommentsListModel.class, fromRemote), columns,
                    null, null, sort);
        }
    }

    public void onEvent(CommentsListModel.Response response) {
        handleResponse(response);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof AdapterCursor) {
            String postId = CenterListAdapter.column((AdapterCursor) item, CommentsListModel.COLUMN_OBJECTID);
            PostDetailActivity.start(getActivity(), postId);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            getActivity().finish();
        }
    }
}
