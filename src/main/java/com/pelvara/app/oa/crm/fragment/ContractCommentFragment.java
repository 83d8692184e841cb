/*
 * Shows a contract's follow-up comments in a swipe-to-refresh list that loads pages of 20 through
 * ContractApiController. The current comment count serves as the next offset. A refresh empties
 * the list and reloads from the start; scrolling to the end appends the next page; and the
 * EventBus events this fragment subscribes to trigger a refresh. Each response also returns
 * permission strings, which decide the empty-view text and whether tapping a comment opens its
 * detail screen. A single loading flag keeps requests from overlapping.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.associate.event.OnAssociateChangeEvent;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.app.oa.crm.event.OnContractOperationEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 合同跟进记录页
 */
public class ContractCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.OnRecyclerViewItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    private Activity activity;
    private View rootView;
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private List<CrmCommentModel> comments = new ArrayList<>();
    private HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private View emptyView;
    private long contractId;
    /**
     * True from the moment a request is sent until its success or failure callback runs; while it
     * is true, refresh and load-more calls are dropped.
     */
    private boolean loading;
    private UserMeta ownerMeta;
    /**
     * Permissions are only ever appended to across loads, never cleared, so repeated loads can add
     * duplicates; the contains checks are unaffected.
     */
    private List<String> permissions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view on re-creation also skips the register call below, so the
        // subscription happens once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_contract_comment, null);
        activity = getActivity();
        swipeRefreshView = rootView.findViewById(R.id.custom_swipe_refresh_view);
        recyclerView = rootView.findViewById(R.id.recyclerView_contract_comment);
        CommentAdapter commentAdapter = new CommentAdapter(comments, getActivity());
        commentAdapter.setOnItemClickListener(this);
        headerAdapter = new HeaderAndFooterRecyclerViewAdapter(commentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(headerAdapter);
        emptyView = rootView.findViewById(R.id.emptyView);

        // Expects arguments to be set; a missing contractId falls back to 0, and the owner info
        // may be null.
        contractId = getArguments().getLong("contractId", 0);
        ownerMeta = (UserMeta) getArguments().getSerializable("customerOwnerIdInfo");

        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);

        refreshComments();

        return rootView;
    }



    public void onEvent(OnCreateEvent event) {
        switch (event.type) {
            // Only events whose type is 7 reload the list; other types are ignored.
            case 7:
                refreshComments();
                break;
        }
    }

    public void onEvent(OnCrmCommentChangeEvent event) {
        refreshComments();
    }

    public void onEvent(OnAssociateChangeEvent event){
        refreshComments();
    }

    private void loadComments() {
        // The offset is the number of comments already held. For example, after two pages (40
        // items) the next request asks for 20 starting at 40; a refresh clears the list first, so
        // it asks from 0.
        ContractApiController.loadContractFeed(activity, contractId, comments.size(), 20, new ContractApiController.ContractApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The success payload is an array whose first element is the page of comments and
                // whose second is the permission list.
                Object[] objs = (Object[]) obj;
                List<CrmCommentModel> models = (List<CrmCommentModel>) objs[0];
                if (CollectionUtils.isNotEmpty(models)) {
                    comments.addAll(models);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                } else if (comments.size() > 0) {
                    if (models.isEmpty()) {
                        swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                }
                List<String> ps = (List<String>) objs[1];
                if (CollectionUtils.isNotEmpty(ps)) {
                    permissions.addAll(ps);
                }
                // Posted on every successful load, even when the permission list is null or empty.
                EventBus.getDefault().post(new OnContractOperationEvent(ps));
                updateEmptyView();
                swipeRefreshView.setRefreshing(false);
                // The flag is reset only after the view updates, so the next refresh or load-more
                // is accepted only once this response is fully applied.
                loading = false;
            }

            @Override
            public void onFail(String msg) {
                // A failure keeps the comments already shown and resets the footer, so the user
                // can try again.
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                App.showToast(msg);
                swipeRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    private void updateEmptyView() {
        if (comments.isEmpty()) {
            ImageView imageView = emptyView.findViewById(R.id.empty_image);
            TextView tvTitle = emptyView.findViewById(R.id.tv_empty_title);
            TextView tvHint = emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.crm_empty_follow);
            // Without COMMENT_ACCESS, the text names the contract owner, or is left blank when no
            // owner info was passed. With access, the hint to add a record appears only if
            // COMMENT_CREATE is also present.
            if(permissions.contains("COMMENT_ACCESS")) {
                if(permissions.contains("COMMENT_CREATE")) {
                    tvTitle.setText("还没有跟进记录哦");
                    tvHint.setText("点击右下方的按钮添加跟进吧");
                } else {
                    tvTitle.setText("还没有跟进记录哦");
                    tvHint.setText("");
                }
            } else {
                tvTitle.setText("您无权查看和编辑这个合同的跟进记录");
                tvHint.setText(String.format("请联系合同的负责人%s授权", ownerMeta != null ?ownerMeta.fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, String position) {
        // Taps do nothing without COMMENT_ENTER. Otherwise subType 13 opens a schedule, 15 an
        // approval, and 2 a follow record; other subtypes are ignored.
        if (permissions.contains("COMMENT_ENTER")) {
            CrmCommentModel comment = comments.get(StringUtils.toInt(position));
            int subType = comment.getSubType();
            if (subType == 13) {
                ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(comment.getSubId()));
            } else if (subType == 15) {
                String approvalType = "";
                try {
                    // approvalType is read from the comment's JSON content; if parsing fails, it
                    // stays "" and navigation still proceeds.
                    approvalType = new JSONObject(comment.getContent()).optString("approvalType");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApprovalDetailActivity.navApprovalDetailActivity(activity, comment.getAssociateId(), approvalType);
            } else if (subType == 2) {
                Intent it = FollowRecordDetailActivity.getIntent(activity, comment);
                activity.startActivity(it);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onLoad() {
        // A load-more request arriving while another request is in flight is dropped, not queued.
        if (!loading) {
            loading = true;
            loadComments();
        }
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    private void refreshComments() {
        // A refresh requested during a load is dropped. Otherwise the list is cleared first so the
        // request starts at offset 0, and the spinner stays on until a callback turns it off.
        if (!loading) {
            comments.clear();
            swipeRefreshView.setState(LoadingFooter.State.Normal);
            swipeRefreshView.setRefreshing(true);
            loading = true;
            loadComments();
        }
    }
}
