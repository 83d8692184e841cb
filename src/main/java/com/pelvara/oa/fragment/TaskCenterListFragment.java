/*
 * Shows a paged, pull-to-refresh list of entries for one target, taken from
 * TaskCenterFragmentActivity.targetId, under a header whose back button finishes the activity.
 * createView builds the header, the list, the TaskCenterAdapter and the item click listener.
 * loadData either sends endMessageId, limit and targetId as selection arguments when resetting, or
 * reads the projection with paging in the sort string. onEvent forwards responses to
 * handleResponse.
 */
package com.pelvara.oa.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.TaskCenterFragmentActivity;
import com.pelvara.oa.model.TaskCenterListModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.oa.sdk.adapter.AdapterCursor;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

public class TaskCenterListFragment extends PageListFragment<ListView, TaskCenterListModel.Response>  implements View.OnClickListener{
	private ListView listView;
	private String targetId;
	private final static String [] columns= new String[] { "_id","taskCenterId",  "title","content", "notice", "type", "commentCount", "likeCount", "attachments", "updatedAt", "updatedById",
		"createdBy", "CreateTime", "principal","dueDate",  "status", "comment", "taskCenterContentId" ,"target"};

	// positions of the columns in the projection above
	private final int taskCenterIdIndex=1;
	/**
	 * Each constant equals its name's position in columns, so inserting or reordering a column
	 * means shifting every constant after it.
	 */
	private final int titleIndex=2;
	private final int contentIndex=3;
	private final int noticeIndex=4;
	private final int typeIndex=5;
	private final int commentCountIndex=6;
	private final int likeCountIndex=7;
	private final int attachmentsIndex=8;
	private final int updatedAtIndex=9;
	private final int updatedByIdIndex=10;
	private final int createdByIndex=11;
	private final int createTimeIndex=12;
	private final int principalIndex=13;
	private final int dueDateIndex=14;
	private final int statusIndex=15;
	private final int commentIndex=16;
	private final int taskCenterContentIdIndex=17;
	private final int targetIndex=18;

	@Override protected final View createView(LayoutInflater inflater) {

		// Copied once per createView; a later change to the static field does not reach the
		// queries until the view is rebuilt.
		targetId=TaskCenterFragmentActivity.targetId;
		pageSize=20;
		refreshMode= PullToRefreshBase.Mode.BOTH;
		ViewGroup parent=null;
		View view = inflater.inflate(	R.layout.fragment_taskcenter_list, parent);

		view.findViewById(R.id.back).setOnClickListener(this);
		((TextView)view.findViewById(R.id.title)).setText(R.string.task_latest_task);

		refreshView = (RefreshableListView) view.findViewById(R.id.lv_refresh);
		refreshView.setMode(refreshMode);
		listView=refreshView.getRefreshableView();

		adapter = new TaskCenterAdapter(this, this.getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new TaskCenterItemClickListener(this));

		return view;
	}

	@Override protected final void loadData(boolean isReset, boolean isLoadMore) {
		super.loadData(isReset, isLoadMore);

		int endMsgId =0;

		if(adapter.getCount()>0){
			int lastPosition=adapter.getCount()-1;
			AdapterCursor cursor = ((AdapterCursor) adapter.getItem(lastPosition));
			// Column 1 is taskCenterId; on load-more its value in the last row becomes the end id,
			// so "57" gives 57, while a refresh keeps 0. A value that is not numeric throws
			// NumberFormatException.
			endMsgId = isLoadMore ? Integer.valueOf(cursor.getString(1)) : 0;
		}


		if (isReset) {
			// Args fill the placeholders in order, so that example sends endMessageId 57, limit 20
			// and the target id.
			StringBuffer sql = new StringBuffer().append("endMessageId").append(" =? AND ").append("limit").append(" =? AND ").append("targetId").append(" =?");
			String[] args = {Integer.toString(endMsgId), Integer.toString(pageSize),targetId};
			query(isReset, isLoadMore, DataProvider.getUri(TaskCenterListModel.class, isLoadMore), null, sql.toString(), args, null);
		}
		else {
			if(isLoadMore){
				// The non-reset read pages by row count instead: 20 rows give "_id ASC LIMIT 20
				// OFFSET 20", whatever the last row's id.
				endMsgId = adapter.getCount();
			}
			StringBuffer sql=new StringBuffer().append("_id").append(" ASC").append(" LIMIT ").append(Integer.toString(pageSize)).append( " OFFSET ").append(endMsgId);
			query(isReset, isLoadMore, DataProvider.getUri(TaskCenterListModel.class, isLoadMore), columns, null, null, sql.toString());
		}
	}
	public void onEvent(TaskCenterListModel.Response response) {		handleResponse(response);	}

	@Override public void onClick(View view) {
		// Only the header's back view is handled; other clicks do nothing.
		if(view.getId()==R.id.back){
			getActivity().finish();
		}
	}
}
