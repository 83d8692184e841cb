/*
 * Lists completed CRM approvals of one type, twenty at a time, in a swipe-refresh list with
 * pull-to-refresh and load-more at the end. approvalList is shared with the adapter and is also
 * the paging offset: each request asks for rows starting at its current size. Reloads, from a
 * refresh, a type change or a DealCrmApprovalEvent, bump requestGeneration and clear the list
 * before fetching. Each callback compares its captured generation, so late replies to older
 * requests are dropped. The loading flag marks swipe-driven fetches so the blocking dialog appears
 * only for the others.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FinishApprovalFragment extends BaseFragment implements RecyclerViewOnItemClickListener, SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.recyclerview_finish_approval)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    private String approvalType;
    private List<CrmApproval> approvalList = new ArrayList<>();
    /**
     * True while a pull-to-refresh or load-more fetch is pending; it suppresses the RootActivity
     * loading dialog because the swipe view shows its own progress.
     */
    private boolean loading = false;
    /**
     * Bumped on every reload so responses to requests made before it are dropped.
     */
    private int requestGeneration = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_finish_approval, null);
        ButterKnife.bind(this, rootView);
        // Guarded because onCreateView can run again for this instance, which stays registered
        // until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The type from the "type" argument is what setApprovalType later compares against.
        approvalType = (String) getArguments().get("type");
        initRecyclerView();
        initEmptyView();
        loadApprovals();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(DealCrmApprovalEvent event) {
        reloadApprovals();
    }

    private void loadApprovals() {
        // isAdded is checked before casting getActivity, which is null once the fragment is
        // detached.
        if (!loading && isAdded()) {
            ((RootActivity)getActivity()).showLoading();
        }
        // Captured at request time; any reload before the reply arrives makes that reply stale.
        final int generation = requestGeneration;
        // Offset is approvalList.size() and page size is 20: with 40 rows loaded, the next call
        // asks for rows 40 to 59.
        CrmApprovalApiController.listApprovals(getActivity(), approvalType, CrmApprovalApiController.COMPLETED_STATUS,
                approvalList.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(String error) {
                        if (generation != requestGeneration) return;
                        mRefreshView.setRefreshing(false);
                        mRefreshView.setState(1);
                        if (isAdded()) {
                            ((RootActivity)getActivity()).dismissLoading();
                            App.showToast(error);
                        }
                        loading = false;
                    }

                    @Override
                    public void onResult(Object... result) {
                        if (generation != requestGeneration) return;
                        List<CrmApproval> list = (List<CrmApproval>) result[0];
                        // A non-empty page is appended; an empty page after earlier rows sets
                        // state 2 on the refresh view; an empty first page leaves the state alone
                        // and only shows emptyView.
                        if(!list.isEmpty()) {
                            approvalList.addAll(list);
                            mRefreshView.setState(1);
                        } else if(!approvalList.isEmpty() && list.isEmpty()) {
                            mRefreshView.setState(2);
                        }
                        emptyView.setVisibility(approvalList.isEmpty() ? View.VISIBLE : View.GONE);
                        mRefreshView.setRefreshing(false);
                        if (isAdded()) {
                            ((RootActivity)getActivity()).dismissLoading();
                        }
                        loading = false;
                    }
                });
    }

    private void reloadApprovals() {
        // Incremented before clearing, so any reply still in flight for the old list or old type
        // fails the generation check.
        requestGeneration++;
        approvalList.clear();
        mRefreshView.setState(1);
        loadApprovals();
    }

    private void initEmptyView() {
        ((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_approval);
        ((TextView)emptyView.findViewById(R.id.tv_empty_title)).setText("暂无成交记录");
        ((TextView)emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有成交记录哦~");
    }

    private void initRecyclerView() {
        CrmApprovalAdapter adapter = new CrmApprovalAdapter(getActivity(), approvalList);
        adapter.setShowPendingStatus(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
    }

    public void setApprovalType(String approvalType) {
        // An unchanged type, including both being null, returns without refetching.
        if (TextUtils.equals(approvalType, this.approvalType)) return;
        this.approvalType = approvalType;
        reloadApprovals();
    }

    @Override
    public void onItemClick(View view, int position) {
        Activity activity = getActivity();
        if (activity != null) {
            // The position indexes approvalList, the list the adapter was built on.
            activity.startActivity(CrmApprovalDetailActivity.buildIntent(activity, approvalList.get(position).id));
        }
    }

    @Override
    public void onLoad() {
        // Set before loading so the dialog stays hidden; loadApprovals then fetches the next page
        // from the current list size.
        loading = true;
        mRefreshView.setState(3);
        loadApprovals();
    }

    @Override
    public void onRefresh() {
        // The list is emptied and reloadApprovals starts again from offset 0 under a new
        // generation.
        loading = true;
        approvalList.clear();
        mRefreshView.setState(3);
        reloadApprovals();
    }
}
