package com.pelvara.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.R;
import com.pelvara.oa.adapter.TaskListAdapter;
import com.pelvara.oa.model.TaskMyResponseCompleteListModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * Finished tasks I was responsible for: paged list with type 1 and status 2, twenty rows at a time,
 * refreshable from both ends.
 */
public class TaskMyRespCompleteListFragment extends PageListFragment<ListView, TaskMyResponseCompleteListModel.Response> implements EmptyViewHandler {
	private ListView listView;


	/**
	 * Projection for reading stored rows; only the paging read in loadData uses it.
	 */
	private final static String [] columns= new String[] { "_id","taskId", "title","content", "notice", "type", "commentCount", "likeCount", "attachments", "updatedAt", "updatedById",
		"createdBy", "CreateTime", "principal", "dueDate",  "status", "comment", "createdAt", "principalIds","newAttachments","scope"	};

	int type;
	private int status;
	private final int maxItems=12;

	private BroadcastReceiver receiver = new TaskMyRespCompleteReceiver(this);

	@Override protected final View createView(LayoutInflater inflater) {

		pageSize=20;
		refreshMode= PullToRefreshBase.Mode.BOTH;
		ViewGroup parent=null;
		View view = inflater.inflate(	R.layout.component_refresh_listview, parent);
		refreshView = (RefreshableListView) view.findViewById(R.id.lv_refresh);
		refreshView.setMode(refreshMode);
		listView=refreshView.getRefreshableView();

		// loadData turns these into selection arguments, so they must be set before the first
		// load.
		type=1;
		status=2;

		setLoadListener(this);

		// No cursor yet; query results later replace or extend the adapter's cursor.
		adapter = new TaskListAdapter(getActivity(), null, false,1);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new TaskMyRespCompleteItemClickListener(this));

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvara.oa.action.task");
		// Registered on the activity for the task action; onDestroy unregisters it, so the two
		// calls must stay paired.
		getActivity().registerReceiver(receiver, intentFilter);
		return view;
	}

	@Override public void onDestroy() {  getActivity().unregisterReceiver(receiver);    super.onDestroy();	}

	@Override protected final void loadData(boolean isReset, boolean isLoadMore) {
		super.loadData(isReset, isLoadMore);

		int offset = 0;
		// Load more continues after the rows already shown: with 60 rows the offset is 60; every
		// other load starts at 0.
		if (isLoadMore) {offset = adapter.getCount();	}

		if (isReset) {
			// A reset sends type, status, offset and limit as a selection with arguments and no
			// projection, here 1, 2, 0 and 20.
			StringBuffer sql = new StringBuffer().append("type").append(" =? AND ").append("status").append(" =? AND ").append("offset").append(" =? AND ").append("limit").append(" =?");
			String[] args = {Integer.toString(type),Integer.toString(status), Integer.toString(offset), Integer.toString(pageSize)};
			query(isReset, isLoadMore, DataProvider.getUri(TaskMyResponseCompleteListModel.class, isLoadMore), null, sql.toString(), args, null);
		}
		else {
			// Otherwise paging travels in the sort-order argument: with offset 60 it reads "_id
			// ASC LIMIT 20 OFFSET 60".
			StringBuffer sql=new StringBuffer().append("_id").append(" ASC").append(" LIMIT ").append(Integer.toString(pageSize)).append( " OFFSET ").append(offset);
			query(isReset, isLoadMore, DataProvider.getUri(TaskMyResponseCompleteListModel.class, isLoadMore), columns, null, null, sql.toString());
		}
	}
	/**
	 * Server responses of this list, posted on the event bus, go to the base class's
	 * handleResponse.
	 */
	public void onEvent(TaskMyResponseCompleteListModel.Response response) {		handleResponse(response);	}

	// Shows the no-task placeholder for error codes -10008 and -10001
	@Override public final boolean showEmptyView(AbsListView absListView, int errorCode) {
		// Only when no empty view is set yet, so the placeholder is inflated once; true tells the
		// caller it was installed.
		if (absListView != null && absListView.getEmptyView() == null && (errorCode == -10008 ||errorCode == -10001)) {
			View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.component_list_empty, null);
			((ImageView) emptyView.findViewById(R.id.iv_logo)).setImageResource(R.drawable.def_notask);
			absListView.setEmptyView(emptyView);
			return true;
		}
		return false;
	}

}
