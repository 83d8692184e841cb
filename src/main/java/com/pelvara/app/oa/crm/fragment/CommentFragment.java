/*
 * Lazily loaded tab that lists comment and follow-up records in pages of 20, with pull-to-refresh
 * and load-more. The "type_comment" argument picks the loader: 1 uses loadContractFeed, 2 the
 * opportunity feed and 3 loadContactFeed. Every loader asks for items at offset comments.size(),
 * appends them to the list shared with the adapter, and replaces permissions whenever the server
 * returns any. Each callback then clears the loading flag that refresh and load-more check before
 * starting a request. Pulling down, the first lazy load and several EventBus events all go through
 * refreshComments, which empties the list first. The stored permissions decide both whether item
 * clicks navigate and what the empty view says.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.OnContractOperationEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.app.BaseLazyFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describe : 跟进详情，评论tab页
 */

public class CommentFragment extends BaseLazyFragment implements CommentAdapter.OnRecyclerViewItemClickListener, CustomSwipeRefreshView.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bound by ButterKnife in createView and used by the loaders' callbacks.
     */
    @BindView(R.id.recyclerView_contract_comment)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    View mEmptyView;
    @BindView(R.id.custom_swipe_refresh_view)
    CustomSwipeRefreshView mRefreshView;

    private Activity activity;
    private long typeId;                                            // 合同或商机的id
    private int commentType;                                        // 评论类型：合同、商机
    /**
     * This same instance is handed to CommentAdapter, so appends and clears here change what the
     * adapter holds.
     */
    private List<CrmCommentModel> comments = new ArrayList<>();     // 数据源
    /**
     * Replaced only when a response carries a non-empty list; otherwise the previous permissions
     * stay.
     */
    private List<String> permissions = new ArrayList<>();           // 权限对象，包含评论的所有操作权限
    private UserMeta customerOwner;
    private View rootView;
    /**
     * Set true before each request and false in every success and failure callback, so only one
     * request runs at a time.
     */
    private boolean loading;                                        // 加载数据标志

    /**
     * Used when commentType is 3. The result is an Object[]: index 0 holds the comments, index 1
     * the operation strings. With 40 comments held, the next call asks for 20 from offset 40.
     */
    private void loadContractComments() {
        ContractApiController.loadContactFeed(activity, typeId, comments.size(), 20, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String msg) {
                // On failure the list is left as is, so a retry continues from the same offset.
                mRefreshView.setState(1);
                App.showToast(msg);
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onSuccess(Object result) {
                Object[] results = (Object[]) result;

                List<CrmCommentModel> dataList = (List<CrmCommentModel>) results[0];
                if (ArrayUtils.isNotEmpty(dataList)) {
                    comments.addAll(dataList);
                    mRefreshView.setState(1);
                } else if (comments.size() > 0 && dataList.isEmpty()) {
                    mRefreshView.setState(2);
                }

                List<String> list = (List<String>) results[1];
                if (ArrayUtils.isNotEmpty(list)) {
                    // Replaces rather than merges, so operations dropped by the server disappear
                    // here.
                    permissions.clear();  // 清除之前操作权限
                    permissions.addAll(list);
                }
                // Posted even when the list is empty, so other listeners see every response; only
                // the two contract loaders post this event.
                EventBus.getDefault().post(new OnContractOperationEvent(list));
                showEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    /**
     * Used when commentType is 1; handles the response like loadContractComments but requests it
     * through loadContractFeed.
     */
    private void loadContractCommentsPage() {
        ContractApiController.loadContractFeed(activity, typeId, comments.size(), 20, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String msg) {
                mRefreshView.setState(1);
                App.showToast(msg);
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onSuccess(Object result) {
                Object[] results = (Object[]) result;

                List<CrmCommentModel> dataList = (List<CrmCommentModel>) results[0];
                if (ArrayUtils.isNotEmpty(dataList)) {
                    comments.addAll(dataList);
                    mRefreshView.setState(1);
                } else if (comments.size() > 0 && dataList.isEmpty()) {
                    mRefreshView.setState(2);
                }

                List<String> list = (List<String>) results[1];
                if (ArrayUtils.isNotEmpty(list)) {
                    permissions.clear();  // 清除之前操作权限
                    permissions.addAll(list);
                }
                EventBus.getDefault().post(new OnContractOperationEvent(list));
                showEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    /**
     * 评论数据
     */
    private void loadComments() {
        // Any type other than 1, 2 or 3 issues no request.
        if (commentType == 1) {
            loadContractCommentsPage();
        } else if (commentType == 2) {
            loadOpportunityComments();
        } else if (commentType == 3) {
            loadContractComments();
        }
    }

    /**
     * 请求商机评论
     */
    private void loadOpportunityComments() {
        // Used when commentType is 2. The result is a HashMap whose "opportunityCommentList" and
        // "operations" keys take the roles of indexes 0 and 1 in the contract results.
        OpportunityApiController.getOpportunityFeed(activity, typeId, comments.size(), 20, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String msg) {
                mRefreshView.setState(1);
                App.showToast(msg);
                mRefreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onSuccess(Object result) {
                Map data = (HashMap) result;
                List<CrmCommentModel> dataList = (List<CrmCommentModel>) data.get("opportunityCommentList");
                if (ArrayUtils.isNotEmpty(dataList)) {
                    comments.addAll(dataList);
                    mRefreshView.setState(1);
                } else if (comments.size() > 0 && dataList.isEmpty()) {
                    mRefreshView.setState(2);
                }
                List<String> operations = (List<String>) data.get("operations");
                if (ArrayUtils.isNotEmpty(operations)) {
                    permissions.clear();
                    permissions.addAll(operations);
                }
                showEmptyView();
                mRefreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    /**
     * 手动刷新评论数据
     */
    private void refreshComments() {
        // Skipped while a request is in flight. Clearing the list makes the next request start at
        // offset 0.
        if (!loading) {
            comments.clear();
            mRefreshView.setState(1);
            // Shows the spinner for every refresh, including those started by lazyLoad and events
            // rather than a pull.
            mRefreshView.setRefreshing(true);
            loading = true;
            loadComments();
        }
    }

    /**
     * 显示空白页面
     */
    private void showEmptyView() {
        // Runs after each successful load. It shows the placeholder only when no comments are
        // held, and picks its text from the current permissions.
        if (comments.isEmpty()) {
            ImageView ivEmptyImage = mEmptyView.findViewById(R.id.empty_image);
            TextView tvEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
            TextView tvEmptyHint = mEmptyView.findViewById(R.id.tv_empty_hint);
            mEmptyView.setVisibility(View.VISIBLE);
            ivEmptyImage.setImageResource(R.drawable.crm_empty_follow);
            // With COMMENT_ACCESS, the hint prompting the user to add a record appears only if
            // COMMENT_CREATE is also held.
            if (permissions.contains("COMMENT_ACCESS")) {
                if (permissions.contains("COMMENT_CREATE")) {
                    tvEmptyTitle.setText("还没有跟进记录哦");
                    tvEmptyHint.setText("点击右下方的按钮添加跟进吧");
                } else {
                    tvEmptyTitle.setText("还没有跟进记录哦");
                    tvEmptyHint.setText("");
                }
            } else {
                // Without access, only contracts get the no-permission text; for types 2 and 3 the
                // title and hint keep whatever text they already had.
                if (commentType == 1) {
                    tvEmptyTitle.setText("您无权查看和编辑这个合同的跟进记录");
                    // Names the contract owner, or leaves the name blank when no owner was passed
                    // in the arguments.
                    tvEmptyHint.setText(String.format("请联系合同的负责人%s授权", null != customerOwner ? customerOwner.fullname : ""));
                }
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The first display of the tab loads through refreshComments, so it is skipped if a request is
     * already running.
     */
    @Override
    protected void lazyLoad() {
        refreshComments();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned on re-creation, so binding, adapter setup and EventBus
        // registration happen once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_comment, container, false);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, rootView);
        this.activity = getActivity();

        // 设置adapter
        CommentAdapter adapter = new CommentAdapter(comments, getActivity());
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mRefreshView.setOnLoadListener(this);
        mRefreshView.setOnRefreshListener(this);

        // Arguments must be present; a missing "type_comment" reads as 0, which matches no branch,
        // so typeId stays 0.
        commentType = getArguments().getInt("type_comment");

        // 设置数据
        if (commentType == 1) {
            typeId = getArguments().getLong("type_id", 0L);
            // The owner is read only for contracts, matching the only empty-view text that uses
            // it.
            customerOwner = (UserMeta) getArguments().getSerializable("customerOwnerIdInfo");
            rootView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
            adapter.setBackgroundType(1);
        } else if (commentType == 2) {
            typeId = getArguments().getLong("type_id", 0L);
            rootView.setBackgroundColor(getResources().getColor(R.color.color_white));
            adapter.setBackgroundType(2);
        } else if (commentType == 3) {
            typeId = getArguments().getLong("type_id", 0L);
            rootView.setBackgroundColor(getResources().getColor(R.color.color_white));
            adapter.setBackgroundType(2);
        }

        return rootView;
    }

    @Override
    public void onItemClick(View view, String position) {

        // Before the first response, permissions is empty, so clicks are ignored until
        // COMMENT_ENTER arrives.
        if (!permissions.contains("COMMENT_ENTER")) {
            return;
        }

        int pos = StringUtils.toInt(position);
        // The position string is converted to an index into comments, the same list the adapter
        // shows.
        CrmCommentModel crmCommentModel = comments.get(pos);
        int subType = crmCommentModel.getSubType();
        // 按关联类型跳转到日程、审批或跟进记录详情
        if (subType == 13) {
            ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(crmCommentModel.getSubId()));
        } else if (subType == 15) {
            String approvalType = "";
            try {
                // The approval type is read from JSON stored in the comment's content; a parse
                // failure leaves it as the empty string and navigation still happens.
                JSONObject jsonObject = new JSONObject(crmCommentModel.getContent());
                approvalType = jsonObject.optString("approvalType");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApprovalDetailActivity.navApprovalDetailActivity(activity, crmCommentModel.getAssociateId(), approvalType);
        } else if (subType == 2) {
            Intent intent = FollowRecordDetailActivity.getIntent(activity, crmCommentModel);
            activity.startActivity(intent);
        } else {
            if (subType == 1) {
                activity.startActivity(FollowRecordDetailActivity.getIntent(activity, crmCommentModel));
                return;
            }
            if ((subType == 4)) {
                Intent intent = FollowRecordDetailActivity.getIntent(activity, crmCommentModel);
                activity.startActivity(intent);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Matches the single registration made in createView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnCreateEvent event) {
        // Type 7 refreshes only contract comments and type 6 only opportunity comments; type 3
        // tabs ignore this event.
        if ((event.type == 7 && commentType == 1) ||
                (event.type == 6 && commentType == 2)) {
            refreshComments();
        }
    }

    @Override
    public void onLoad() {
        // Loads the next page at offset comments.size(). Like refresh, it checks and sets loading,
        // so a refresh cannot clear the list under a page still on its way.
        if (!loading) {
            loading = true;
            loadComments();
        }
    }

    /**
     * Pull-down gesture; it shares the in-flight guard with every other refresh.
     */
    @Override
    public void onRefresh() {
        refreshComments();
    }

    /**
     * Refreshes for any comment change, whatever the comment type.
     */
    public void onEvent(OnCrmCommentChangeEvent event) {
        refreshComments();
    }

    /**
     * Refreshes after any change in associated status, whatever the comment type.
     */
    public void onEvent(AssociateStatusEvent event) {
        refreshComments();
    }
}
