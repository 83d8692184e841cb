/*
 * Shows a paged, pull-to-refresh list of all pending approvals. createView builds the list and its
 * adapter, attaches the item click listener and registers approvalReceiver on the host activity
 * for the approval action; onDestroy removes that registration. loadData reads the type tag from
 * the host MyApprovalFragmentActivity and queries the DataProvider URI for
 * MyGeneralAllBacklogModel, either with type/offset/limit selection arguments or with a paged sort
 * order. Results come back through onEvent and go to handleResponse. A ReimburseFinishedEvent
 * reloads the first page, and showEmptyView adds a retry empty view for two error codes.
 */
package com.pelvara.oa.fragment.ApproveFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.MyApprovalFragmentActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.ReimburseFinishedEvent;
import com.pelvara.oa.adapter.ApprovalListAdapter;
import com.pelvara.oa.fragment.EmptyViewHandler;
import com.pelvara.oa.fragment.PageListFragment;
import com.pelvara.oa.model.ApprovalModel.MyGeneralAllBacklogModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 全部未处理审批[Fragment]
 *
 */
public class ApprovalMyAllBackLogListFragment extends PageListFragment<ListView, MyGeneralAllBacklogModel.Response>
		implements EmptyViewHandler {
	/**
	 * Thirteen columns, requested only by the non-fromDB branch of loadData; the fromDB branch
	 * passes a null projection instead.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID, "approvalId", "type", "status","number","owner","approver","startTime","lastUpdateTime","amount","meta","CreateTime","newAttachments" };

	private ListView listView;

	private final int defaultCount = 11;
	
	/**
	 * Starts as "approval" in createView but is overwritten by the host activity's tag at the
	 * start of every loadData, so every query uses the tag.
	 */
	String approvalType;

	@Override
	public void onDestroy() {
		// Undoes the registration made in createView on the same activity with the same receiver
		// instance, so the activity no longer holds this fragment's receiver after destruction.
		getActivity().unregisterReceiver(approvalReceiver);
		super.onDestroy();
	}

	@Override
	protected final View createView(LayoutInflater inflater) {
		// One value drives both the LIMIT in the sort order and the limit selection argument in
		// loadData.
		this.pageSize = 20;
		this.refreshMode = PullToRefreshBase.Mode.BOTH;

		View view = inflater.inflate(R.layout.my_apply_fragment, null);
		this.refreshView = (RefreshableListView) view.findViewById(R.id.mApplyList);
		this.refreshView.setMode(this.refreshMode);
		this.listView = this.refreshView.getRefreshableView();
		approvalType = "approval";
		this.setLoadListener(this);
		this.adapter = new ApprovalListAdapter(getActivity(), null, false);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new ApprovalMyAllBackLogItemClickListener(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvara.oa.action.approval");
		// approvalReceiver is already non-null here because field initializers run when the
		// fragment is constructed, before createView.
		getActivity().registerReceiver(approvalReceiver, intentFilter);
		return view;
	}

	@Override
	protected final void loadData(boolean fromDB, boolean refresh) {
		super.loadData(fromDB, refresh);

		Activity act=getActivity();
		// The cast requires the host to be a MyApprovalFragmentActivity; any other host throws
		// ClassCastException.
		approvalType = ((MyApprovalFragmentActivity)act).getTag();
		// A refresh continues after the rows already shown: with 20 rows in the adapter the offset
		// is 20, so the next page is requested; otherwise paging restarts at 0.
		int offset = refresh ? this.adapter.getCount() : 0;
		if (fromDB) {
			StringBuffer where = new StringBuffer();
			where.append("type").append(" =? AND ").append("offset").append(" =? AND ").append("limit").append(" =?");

			// Fills the three ? placeholders in order: type, offset, page size.
			String[] whereArgs = { approvalType, Integer.toString(offset),Integer.toString(pageSize)};
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralAllBacklogModel.class, refresh), null, where.toString(), whereArgs, null);
		} else {
			StringBuffer sortOrder = new StringBuffer();
			// Paging rides on the sort order, e.g. offset 20 gives "_id ASC LIMIT 20 OFFSET 20".
			sortOrder.append(BaseColumns._ID).append(" ASC").append(" LIMIT ").append(Integer.toString(this.pageSize)).append(" OFFSET ").append(offset);
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralAllBacklogModel.class, refresh), COLUMNS, null, null, sortOrder.toString());
		}
	}
	 //返回审批列表结果
	  public void onEvent(MyGeneralAllBacklogModel.Response event) { this.handleResponse(event); 
	  }

	  //收到事件后重新获取数据
	  public void onEvent(ReimburseFinishedEvent event) {
	    // fromDB true with refresh false sends the type/offset/limit selection from offset 0.
	    this.loadData(true, false);
	  }
	@Override
	public final boolean showEmptyView(final AbsListView listView, final int errorCode) {
		boolean handled = false;
		// Only the first qualifying call installs an empty view; once one is set, later calls
		// return false.
		if (listView != null && listView.getEmptyView() == null) {
			// 对这两种错误码显示带重试按钮的空视图
			if (errorCode == -10008 || errorCode == -10001) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.emptyview, null);
				((ImageView) view.findViewById(R.id.empty_iv)).setImageResource(R.drawable.home_nodata);
				view.findViewById(R.id.neterror_retry).setVisibility(View.VISIBLE);
				listView.setEmptyView(view);
				handled = true;
			}
		}

		return handled;
	}
	private BroadcastReceiver approvalReceiver = new ApprovalMyAllBackLogReceiver(this);
}
