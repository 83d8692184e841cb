/*
 * Shows a paged, pull-to-refresh list of pending approvals the user created. createView prepares
 * the list, adapter and click listener, makes the fragment its own load listener, and registers
 * approvalReceiver on the host activity for the approval action, which onDestroy later removes.
 * loadData reads the type tag from the host MyApprovalFragmentActivity and queries the
 * DataProvider URI for MyGeneralInboxBacklogModel with either type/offset/limit selection
 * arguments or a LIMIT/OFFSET sort order. Results reach onEvent and handleResponse; a
 * ReimburseFinishedEvent reloads the first page, and showEmptyView installs a retry view for two
 * error codes.
 */
package com.pelvara.oa.fragment.ApproveFragment;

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
import com.pelvara.oa.model.ApprovalModel.MyGeneralInboxBacklogModel;
import com.pelvara.oa.provider.DataProvider;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.RefreshableListView;

/**
 * 我发起的未处理审批[Fragment]
 *
 */
public class ApprovalMyCreatedBackLogListFragment extends
    PageListFragment<ListView, MyGeneralInboxBacklogModel.Response>
    implements EmptyViewHandler {
  /**
   * Thirteen columns; passed as the projection only in the non-fromDB query, while the fromDB
   * query passes null.
   */
  private static final String[] COLUMNS
      = {BaseColumns._ID, "approvalId", "type", "status", "number", "owner", "approver", "startTime",
          "lastUpdateTime", "amount", "meta", "CreateTime", "newAttachments"};

  private ListView listView;

  private final int defaultCount = 11;

  /**
   * Replaced by the activity's tag on each loadData before any query is built.
   */
  String approvalType;

  @Override
  public void onDestroy() {
    // Removes the registration createView made on the same activity, using the same receiver
    // instance.
    getActivity().unregisterReceiver(approvalReceiver);
    super.onDestroy();
  }

  @Override
  protected final View createView(LayoutInflater inflater) {
    // Sets the page size used in both query forms: the LIMIT clause and the third selection
    // argument.
    this.pageSize = 20;
    this.refreshMode = PullToRefreshBase.Mode.BOTH;

    View view = inflater.inflate(R.layout.my_apply_fragment, null);
    this.refreshView = (RefreshableListView) view.findViewById(R.id.mApplyList);
    this.refreshView.setMode(this.refreshMode);
    this.listView = this.refreshView.getRefreshableView();
    approvalType = "approval";
    // Makes this fragment the load listener of the base list class.
    this.setLoadListener(this);
    this.adapter = new ApprovalListAdapter(getActivity(), null, false);
    this.listView.setAdapter(adapter);
    this.listView.setOnItemClickListener(new ApprovalMyCreatedBackLogItemClickListener(this));
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.pelvara.oa.action.approval");
    // Because the registration lives on the activity, it must be paired with the unregister call
    // in onDestroy.
    getActivity().registerReceiver(approvalReceiver, intentFilter);
    return view;
  }

  @Override
  protected final void loadData(boolean fromDB, boolean refresh) {
    super.loadData(fromDB, refresh);

    // Throws ClassCastException if the fragment is hosted by anything other than a
    // MyApprovalFragmentActivity.
    MyApprovalFragmentActivity act = (MyApprovalFragmentActivity) getActivity();
    approvalType = act.getTag();
    // With refresh true and 20 rows already loaded, offset becomes 20 and the next 20 are
    // requested; without refresh it is 0.
    int offset = refresh ? this.adapter.getCount() : 0;
    if (fromDB) {
      StringBuffer where = new StringBuffer();
      where.append("type").append(" =? AND ").append("offset")
          .append(" =? AND ").append("limit").append(" =?");

      // Order must match the placeholders: type first, then offset, then limit.
      String[] whereArgs = {approvalType, Integer.toString(offset), Integer.toString(pageSize)};
      this.query(fromDB, refresh, DataProvider.getUri(MyGeneralInboxBacklogModel.class, refresh),
          null, where.toString(), whereArgs, null);
    } else {
      StringBuffer sortOrder = new StringBuffer();
      // Offset 20 and page size 20 give "_id ASC LIMIT 20 OFFSET 20".
      sortOrder.append(BaseColumns._ID).append(" ASC").append(" LIMIT ").append(Integer.toString(this.pageSize))
          .append(" OFFSET ").append(offset);
      this.query(fromDB, refresh, DataProvider.getUri(MyGeneralInboxBacklogModel.class, refresh),
          COLUMNS, null, null, sortOrder.toString());
    }
  }

  //返回审批列表结果
  public void onEvent(MyGeneralInboxBacklogModel.Response event) {
    this.handleResponse(event);
  }

  //收到事件后重新获取数据
  public void onEvent(ReimburseFinishedEvent event) {
    // Reloads through the selection-based branch, starting at offset 0.
    this.loadData(true, false);
  }

  @Override
  public final boolean showEmptyView(final AbsListView listView, final int errorCode) {
    boolean handled = false;
    // Acts only while no empty view is set, so the retry view is installed at most once; later
    // calls return false.
    if (listView != null && listView.getEmptyView() == null) {
      // 对这两种错误码显示带重试按钮的空视图
      if (errorCode == -10008 || errorCode == -10001) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.emptyview, null);
        ((ImageView) view.findViewById(R.id.empty_iv)).setImageResource(R.drawable.home_nodata);
        view.findViewById(R.id.neterror_retry).setVisibility(View.VISIBLE);
        listView.setEmptyView(view);
        // Returning true tells the caller this error code was handled here.
        handled = true;
      }
    }

    return handled;
  }

  private BroadcastReceiver approvalReceiver = new ApprovalMyCreatedBackLogReceiver(this);
}
