/*
 * Shows a paged, pull-to-refresh list of pending approvals the user is responsible for. createView
 * builds the list, adapter and click listener, sets the fragment as its load listener and
 * registers approvalReceiver on the host activity for the approval action; onDestroy removes it.
 * loadData reads the type tag from the host MyApprovalFragmentActivity and queries the
 * DataProvider URI for MyGeneralOutboxBacklogModel with type/offset/limit selection or a paged
 * sort order. Results go from onEvent to handleResponse, and showEmptyView installs a retry view
 * for two error codes.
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
import com.pelvara.oa.adapter.ApprovalListAdapter;
import com.pelvara.oa.fragment.EmptyViewHandler;
import com.pelvara.oa.fragment.PageListFragment;
import com.pelvara.oa.model.ApprovalModel.MyGeneralOutboxBacklogModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 由我负责的未处理审批[Fragment]
 *
 */
public class ApprovalMyRespBackLogListFragment extends PageListFragment<ListView, MyGeneralOutboxBacklogModel.Response>
		implements EmptyViewHandler {
	/**
	 * Thirteen columns, used as the projection only when fromDB is false.
	 */
	private static final String[] COLUMNS = { BaseColumns._ID, "approvalId", "type", "status","number","owner","approver","startTime","lastUpdateTime","amount","meta","CreateTime","newAttachments" };

	private ListView listView;

	private final int defaultCount = 11;
	
	/**
	 * Overwritten by the activity's tag at the start of every loadData.
	 */
	String approvalType;

	@Override
	public void onDestroy() {
		// Unregisters from the same activity createView registered on.
		getActivity().unregisterReceiver(approvalReceiver);
		super.onDestroy();
	}

	@Override
	protected final View createView(LayoutInflater inflater) {
		// Page size 20 feeds both the LIMIT clause and the limit argument.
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
		this.listView.setOnItemClickListener(new ApprovalMyRespBackLogItemClickListener(this));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvara.oa.action.approval");
		// The receiver is registered on the activity, not the fragment, so onDestroy must
		// unregister it.
		getActivity().registerReceiver(approvalReceiver, intentFilter);
		return view;
	}

	@Override
	protected final void loadData(boolean fromDB, boolean refresh) {
		super.loadData(fromDB, refresh);
		Activity act=getActivity();
		// Host must be a MyApprovalFragmentActivity; otherwise the cast throws.
		approvalType = ((MyApprovalFragmentActivity)act).getTag();
		// refresh true uses the current adapter count as offset (e.g. 40 rows gives offset 40);
		// otherwise 0.
		int offset = refresh ? this.adapter.getCount() : 0;
		if (fromDB) {
			StringBuffer where = new StringBuffer();
			where.append("type").append(" =? AND ").append("offset").append(" =? AND ").append("limit").append(" =?");

			// Arguments line up with the placeholders: type, offset, limit.
			String[] whereArgs = { approvalType, Integer.toString(offset),Integer.toString(pageSize) };
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralOutboxBacklogModel.class, refresh), null, where.toString(), whereArgs, null);
		} else {
			StringBuffer sortOrder = new StringBuffer();
			// Offset 40 gives "_id ASC LIMIT 20 OFFSET 40".
			sortOrder.append(BaseColumns._ID).append(" ASC").append(" LIMIT ").append(Integer.toString(this.pageSize)).append(" OFFSET ").append(offset);
			this.query(fromDB, refresh, DataProvider.getUri(MyGeneralOutboxBacklogModel.class, refresh), COLUMNS, null, null, sortOrder.toString());
		}
	}
	 //返回审批列表结果
	  public void onEvent(MyGeneralOutboxBacklogModel.Response event) { this.handleResponse(event); 
	  }

	@Override
	public final boolean showEmptyView(final AbsListView listView, final int errorCode) {
		boolean handled = false;
		// Skips lists that already have an empty view, so the retry view is set at most once and
		// later calls return false.
		if (listView != null && listView.getEmptyView() == null) {
			// 对这两种错误码显示带重试按钮的空视图
			if (errorCode == -10008 || errorCode == -10001) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.emptyview, null);
				((ImageView) view.findViewById(R.id.empty_iv)).setImageResource(R.drawable.home_nodata);
				view.findViewById(R.id.neterror_retry).setVisibility(View.VISIBLE);
				listView.setEmptyView(view);
				// True signals that this error code was handled by this fragment.
				handled = true;
			}
		}

		return handled;
	}
	private BroadcastReceiver approvalReceiver = new ApprovalMyRespBackLogReceiver(this);
}
