/*
 * Lists in-progress CRM approvals of one type, twenty at a time, with pull-to-refresh and
 * load-more. approvalList backs the adapter and is also the paging offset. Reloads clear it and
 * bump requestGeneration, so callbacks from earlier requests are ignored. Besides a
 * DealCrmApprovalEvent, creation events of types 8 and 9 also reload the list, and setApprovalType
 * reloads only when the type really changes.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.controller.CrmApprovalApiController;
import com.pelvara.app.oa.crm.event.DealCrmApprovalEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PendingApprovalFragment extends BaseFragment implements RecyclerViewOnItemClickListener,
        CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.recyclerview_pending_approval)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    private String approvalType;
    private List<CrmApproval> approvalList = new ArrayList<>();
    /**
     * True during swipe-driven fetches, which show their own progress, so the RootActivity dialog
     * is skipped for them.
     */
    private boolean loading = false;
    /**
     * Bumped on every reload so responses to requests made before it are dropped.
     */
    private int requestGeneration = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pending_approval, null);
        ButterKnife.bind(this, rootView);
        // onCreateView can run again for the same instance, which stays registered until
        // onDestroy, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The initial type comes from the "type" argument; setApprovalType compares new values
        // against it.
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

    public void onEvent(OnCreateEvent event) {
        // Only creation events of types 8 and 9 change the pending list; other types are ignored.
        if (event.type == 8 || event.type == 9) {
            reloadApprovals();
        }
    }

    private void loadApprovals() {
        // isAdded is checked because getActivity is null once the fragment is detached.
        if (!loading && isAdded()) {
            ((RootActivity) getActivity()).showLoading();
        }
        // Captured when the request is made, so a reply that arrives after any reload is
        // discarded.
        final int generation = requestGeneration;
        // Rows start at approvalList.size() with a page of 20: after one full page the next
        // request starts at 20.
        CrmApprovalApiController.listApprovals(getActivity(), approvalType, CrmApprovalApiController.PROCESSING_STATUS,
                approvalList.size(), 20, new CrmApiCallback() {
                    @Override
                    public void onError(String error) {
                        // A stale error is dropped entirely, so it cannot clear the spinner or
                        // toast for the newer request.
                        if (generation != requestGeneration) return;
                        mRefreshView.setRefreshing(false);
                        mRefreshView.setState(1);
                        if (isAdded()) {
                            ((RootActivity) getActivity()).dismissLoading();
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        }
                        loading = false;
                    }

                    @Override
                    public void onResult(Object... result) {
                        if (generation != requestGeneration) return;
                        List<CrmApproval> list = (List<CrmApproval>) result[0];
                        // A non-empty page is appended; an empty page after earlier rows sets
                        // state 2; an empty first page only reveals emptyView.
                        if (!list.isEmpty()) {
                            approvalList.addAll(list);
                            mRefreshView.setState(1);
                        } else if (!approvalList.isEmpty() && list.isEmpty()) {
                            mRefreshView.setState(2);
                        }
                        emptyView.setVisibility(approvalList.isEmpty() ? View.VISIBLE : View.GONE);
                        if (isAdded()) {
                            ((RootActivity) getActivity()).dismissLoading();
                        }
                        mRefreshView.setRefreshing(false);
                        loading = false;
                    }
                });
    }

    private void reloadApprovals() {
        // Bumped before clearing so that a load-more still in flight cannot append old rows to the
        // fresh list.
        requestGeneration++;
        approvalList.clear();
        mRefreshView.setState(1);
        loadApprovals();
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_approval);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无成交记录");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有成交记录哦~");
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CrmApprovalAdapter adapter = new CrmApprovalAdapter(getActivity(), approvalList);
        adapter.setShowPendingStatus(false);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(this);

        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setOnLoadListener(this);
    }

    public void setApprovalType(String approvalType) {
        // An unchanged type, including both being null, keeps the current list without refetching.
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
        // Load-more keeps the existing rows, so the next request starts after the last loaded row.
        loading = true;
        loadApprovals();
    }

    @Override
    public void onRefresh() {
        // Marks the fetch as swipe-driven before reloadApprovals empties the list and starts again
        // from offset 0.
        loading = true;
        reloadApprovals();
    }
}
