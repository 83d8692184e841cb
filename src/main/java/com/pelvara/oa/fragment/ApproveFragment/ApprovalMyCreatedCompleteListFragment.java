/*
 * Shows a paged, pull-to-refresh list of handled approvals the user created. createView sets up
 * the list with a fixed empty view, adapter and click listener, and registers approvalReceiver on
 * the host activity for the approval action; onDestroy unregisters it. loadData takes the type tag
 * from the host MyCompleteApprovalFragmentActivity and queries the DataProvider URI for
 * MyGeneralInboxCompleteModel, either with type/offset/limit selection arguments or with a paged
 * sort order. Responses come through onEvent to handleResponse.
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
import com.pelvara.oa.model.ApprovalModel.MyGeneralInboxCompleteModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 我发起的已处理审批[Fragment]
 *
 */
public class ApprovalMyCreatedCompleteListFragment extends	PageListFragment<ListView, MyGeneralInboxCompleteModel.Response> {
	/**
	 * Projection for the non-fromDB query only.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID, "approvalId", "type", "status","number","owner","approver","startTime","lastUpdateTime","amount","meta","CreateTime","newAttachments" };
	private ListView listView;
	/**
	 * Set to "approval" in createView, then replaced by the activity's tag on every loadData.
	 */
	String approvalType;
	private final int defaultCount = 11;
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in createView on the same activity and receiver.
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
		// A plain empty view with no retry button is attached once, up front, rather than on
		// error.
		View emptyView = inflater.inflate(R.layout.emptyview,null);
		((ImageView)emptyView.findViewById(R.id.empty_iv)).setImageResource(R.drawable.home_nodata);
		this.listView.setEmptyView(emptyView);
		this.adapter = new ApprovalCompleteListAdapter(getActivity(), null, false);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(new ApprovalMyCreatedCompleteItemClickListener(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvara.oa.action.approval");
		// approvalReceiver exists already, since field initializers run at construction.
		getActivity().registerReceiver(approvalReceiver, intentFilter);
		return view;
	}

	@Override
	protected final void loadData(boolean fromDB, boolean refresh) {
		super.loadData(fromDB, refresh);

		Activity act=getActivity();
		// Requires the host to be a MyCompleteApprovalFragmentActivity, or the cast throws.
		approvalType = ((MyCompleteApprovalFragmentActivity)act).getTag();
		// refresh true continues from the loaded row count (e.g. 20 rows gives offset 20); false
		// starts over at 0.
		int offset = refresh ? this.adapter.getCount() : 0;
		if (fromDB) {
			StringBuffer where = new StringBuffer();
			where.append("type").append(" =? AND ").append("offset").append(" =? AND ").append("limit").append(" =?");

			// Values fill type, offset and limit placeholders in that order.
			String[] whereArgs = { approvalType, Integer.toString(offset), Integer.toString(pageSize)};
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralInboxCompleteModel.class, refresh), null, where.toString(), whereArgs, null);
		} else {
			StringBuffer sortOrder = new StringBuffer();
			// For offset 0 this yields "_id ASC LIMIT 20 OFFSET 0".
			sortOrder.append(BaseColumns._ID).append(" ASC").append(" LIMIT ").append(Integer.toString(this.pageSize)).append(" OFFSET ").append(offset);
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralInboxCompleteModel.class, refresh), COLUMNS, null, null, sortOrder.toString());
		}
	}

	public void onEvent(MyGeneralInboxCompleteModel.Response event) {
		// Passes the response for this fragment's model to the base class.
		this.handleResponse(event);
	}

	private BroadcastReceiver approvalReceiver = new ApprovalMyCreatedCompleteReceiver(this);
}
