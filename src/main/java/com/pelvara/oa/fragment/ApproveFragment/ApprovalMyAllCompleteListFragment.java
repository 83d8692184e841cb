/*
 * Shows a paged, pull-to-refresh list of all handled approvals. createView sets up the list, a
 * fixed empty view, the adapter and click listener, and registers approvalReceiver on the host
 * activity for the approval action; onDestroy unregisters it. loadData takes the type tag from the
 * host MyCompleteApprovalFragmentActivity and queries the DataProvider URI for
 * MyGeneralAllCompleteModel, either by type/offset/limit selection or by a paged sort order.
 * Responses arrive in onEvent and are passed to handleResponse.
 */
package com.pelvara.oa.fragment.ApproveFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvara.oa.MyCompleteApprovalFragmentActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.ApprovalCompleteListAdapter;
import com.pelvara.oa.fragment.PageListFragment;
import com.pelvara.oa.model.ApprovalModel.MyGeneralAllCompleteModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 全部已处理审批[Fragment]
 *
 */
public class ApprovalMyAllCompleteListFragment extends PageListFragment<ListView,	MyGeneralAllCompleteModel.Response> {
	/**
	 * Projection used only when loadData runs with fromDB false.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID, "approvalId", "type", "status","number","owner","approver","startTime","lastUpdateTime","amount","meta","CreateTime","newAttachments" };
	private ListView listView;
	private final int defaultCount = 11;

	/**
	 * Overwritten from the host activity's tag at the start of every loadData, so the "approval"
	 * set in createView is not what queries use.
	 */
	String approvalType;

	@Override
	public void onDestroy() {
		// Releases the receiver that createView registered on this same activity.
		getActivity().unregisterReceiver(approvalReceiver);
		super.onDestroy();
	}

	@Override
	protected final View createView(LayoutInflater inflater) {
		this.pageSize = 20;
		this.refreshMode = PullToRefreshBase.Mode.BOTH;

		View view = inflater.inflate(R.layout.my_apply_fragment, null);
		this.refreshView = (RefreshableListView) view.findViewById(R.id.mApplyList);
		this.refreshView.setMode(this.refreshMode);
		this.listView = this.refreshView.getRefreshableView();
		approvalType = "approval";
		// The empty view is attached once here with no retry button, so the list shows it whenever
		// the adapter has no rows.
		View emptyView = inflater.inflate(R.layout.emptyview,null);
		((ImageView)emptyView.findViewById(R.id.empty_iv)).setImageResource(R.drawable.home_nodata);
		this.listView.setEmptyView(emptyView);
		this.adapter = new ApprovalCompleteListAdapter(getActivity(), null, false);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new ApprovalMyAllCompleteItemClickListener(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvara.oa.action.approval");
		// The field initializer has already created approvalReceiver before this registration
		// runs.
		getActivity().registerReceiver(approvalReceiver, intentFilter);
		return view;
	}
	 //加载数据
	@Override
	protected final void loadData(boolean fromDB, boolean refresh) {
		super.loadData(fromDB, refresh);

		Activity act=getActivity();
		// Requires a MyCompleteApprovalFragmentActivity host; the cast throws for any other
		// activity.
		approvalType = ((MyCompleteApprovalFragmentActivity)act).getTag();
		// When refresh is true the query resumes after the current rows (40 shown gives offset
		// 40); otherwise it starts from 0.
		int offset = refresh ? this.adapter.getCount() : 0;
		if (fromDB) {
			StringBuffer where = new StringBuffer();
			where.append("type").append(" =? AND ").append("offset").append(" =? AND ").append("limit").append(" =?");

			// Arguments match the placeholders in order: type, offset, limit.
			String[] whereArgs = { approvalType, Integer.toString(offset),   Integer.toString(pageSize)};
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralAllCompleteModel.class, refresh), null, where.toString(), whereArgs, null);
		} else {

			StringBuffer sortOrder = new StringBuffer();
			// Produces e.g. "_id ASC LIMIT 20 OFFSET 0" for a first page.
			sortOrder.append(BaseColumns._ID).append(" ASC").append(" LIMIT ").append(Integer.toString(this.pageSize)).append(" OFFSET ").append(offset);
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralAllCompleteModel.class, refresh), COLUMNS, null, null, sortOrder.toString());
		}
	}

	public void onEvent(MyGeneralAllCompleteModel.Response event) {
		// The base class handles the response of this fragment's model type.
		this.handleResponse(event);
	}

	private BroadcastReceiver approvalReceiver = new ApprovalMyAllCompleteReceiver(this);
}
