/*
 * Shows a paged list of like notifications fetched from the notifications/subject/like endpoint,
 * and opens a detail screen for the liked object when a row is tapped. onCreate builds the views
 * and then requests the first page. Swipe-to-refresh clears the list and reloads from offset 0,
 * while load-more requests the next page using the current list size as the offset. The likes list
 * is shared by reference with NotificationLikeAdapter, so appending to it is how rows reach the
 * adapter. A single loading flag keeps at most one request in flight.
 */
package com.pelvara.app.oa.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.notification.model.LikeData;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for both pull-to-refresh and load-more on the same CustomSwipeRefreshView.
 */
public class NotificationLikeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Backing list handed to the adapter by reference; pages are appended here and it is cleared
     * only in onRefresh.
     */
    private List<LikeData> likes = new ArrayList<LikeData>();
    private CustomSwipeRefreshView refreshView;
    private EmptyView emptyView;
    /**
     * Set when a request starts and reset in onFinish; while it is true, loadLikes returns at once
     * and onRefresh only dismisses the spinner.
     */
    private boolean loading = false;

    /**
     * Requests one page of up to 10 likes starting at offset, for example offset 20 once two full
     * pages are held.
     */
    private void loadLikes(final int offset) {
        // The call is dropped, not queued, so a load-more fired during a refresh is lost until the
        // user triggers it again.
        if (loading) {
            return;
        }

        refreshView.setState(3);
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(10));

        BaseRequest request = PelvaraRestClient.get("notifications/subject/like");
        request.tag(this);
        // The cast relies on PelvaraRestClient.get returning a GetRequest, because params are set
        // through that type; any other type would throw ClassCastException.
        GetRequest getRequest = (GetRequest) request;
        getRequest.params(params);
        getRequest.execute(new WbgResponseCallback<WbgResponse<WbgListModel<LikeData>>>() {
            @Override
            public void onError(String code, String message) {
                // On failure the list view is hidden and the error view shows the server message,
                // even if earlier pages were already loaded.
                refreshView.setState(4);
                showErrorView(message);
            }

            @Override
            public void onFinish() {
                // Clearing the flag here is what lets later loadLikes and onRefresh calls go
                // through.
                loading = false;
                refreshView.dissmissLoading();
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<LikeData>> response) {
                WbgListModel<LikeData> data = response.data;
                // A null body, null items or an empty page all take the else branch, so nothing is
                // appended.
                if (data != null && data.items!=null && !data.items.isEmpty()) {
                    likes.addAll(data.items);
                    refreshView.setState(1);
                } else {
                    refreshView.setState(2);
                }

                // The check uses the whole accumulated list, not this page, so an empty third page
                // after two full ones still keeps the list shown.
                if (CollectionUtils.isEmpty(likes)) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    /**
     * Maps the numeric object type of a liked item to its detail screen, passing objectId under
     * the extra key or argument each screen expects. A type with no matching case leaves the
     * switch untouched and the tap does nothing.
     */
    private void openDetail(String objectType, String objectId) {
        int type = StringUtils.toInt(objectType);

        switch (type) {
            case 101: // 工作汇报
                ReportDetailActivity.runActivity(this, objectId);
                break;
            case 103: // 团队任务
                // This type opens through the Router by URL instead of a direct Intent, and the
                // tap is also reported through PelvaraAgent.onEvent.
                Router.Builder builder = new Router.Builder();
                builder.setContext(this);
                builder.setUrl("wbg://task/detail");
                builder.setId(objectId);
                builder.open();
                PelvaraAgent.onEvent("M00098");
                break;
            case 104: // 公告
                Intent intent = new Intent(this, AnnouncementDetailActivity.class);
                intent.putExtra("announcementId", objectId);
                startActivity(intent);
                break;
            case 105: // 分享
                Intent shareIntent = new Intent(this, ShareDetailActivity.class);
                shareIntent.putExtra("postId", objectId);
                startActivity(shareIntent);
                break;
            // Types 102 and 106 share the same outdoor detail route.
            case 102:
            case 106: // 外勤
                Router.Builder outDoorBuilder = new Router.Builder();
                outDoorBuilder.setContext(this);
                outDoorBuilder.setUrl("wbg://outdoor/detail");
                outDoorBuilder.setId(objectId);
                outDoorBuilder.open();
                break;
            case 107: // 日程安排
                Intent scheduleIntent = new Intent(this, ScheduleDetailActivity.class);
                scheduleIntent.putExtra("id", objectId);
                startActivity(scheduleIntent);
                break;

            case 109: // 外勤行程
                Intent odIntent = new Intent(this, ODPlanDetailActivity.class);
                odIntent.putExtra("planId", objectId);
                startActivity(odIntent);
                break;

            // Types 211 to 218 all open ApprovalDetailActivity and differ only in the string
            // argument, while 219 goes to ReimburseDetailActivity instead.
            case 212:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "general");
                break;
            case 218:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "vacate");
                break;
            case 216:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "travel");
                break;
            case 215:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "purchase");
                break;
            case 219:
                ReimburseDetailActivity.navReimburseDetailActivity(this, objectId, "reimburese");
                break;
            case 214:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "overtime");
                break;
            case 211:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "conference");
                break;
            case 213:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "outgoing");
                break;
            case 217:
                ApprovalDetailActivity.navApprovalDetailActivity(this, objectId, "vehicle");
                break;
        }
    }


    /**
     * Returns early if initView has not yet found the empty view; otherwise it swaps the list out
     * for the network-error image and message.
     */
    private void showErrorView(String msg) {
        if (null == emptyView) {
            return;
        }

        emptyView.setImage(R.drawable.empty_network_error);
        emptyView.setMessage(msg);
        emptyView.setVisibility(View.VISIBLE);
        hideView(refreshView);
    }

    /**
     * Runs after every successful load that leaves the list non-empty, so it also brings the list
     * back after an earlier error view.
     */
    private void hideEmptyView() {
        hideView(emptyView);
        showView(refreshView);
    }

    private void showEmptyView() {
        if (null == emptyView) {
            return;
        }

        emptyView.setImage(R.drawable.empty_like);
        emptyView.setMessage("暂时还没有收到赞哦～");
        emptyView.setVisibility(View.VISIBLE);
        hideView(refreshView);
    }

    /**
     * Must run after initView, because loadLikes uses refreshView straight away.
     */
    public void initData() {
        loadLikes(0);
    }

    public void initView() {
        setTitle(R.string.notification_like_title);
        refreshView = findViewById(R.id.swipe_layout);
        final RecyclerView recycleView = findViewById(R.id.recycler_view);
        NotificationLikeAdapter adapter = new NotificationLikeAdapter(this, likes);
        adapter.setOnItemClickListener(new NotificationLikeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the tapped item from the same list the adapter displays, by the position
                // the adapter reports.
                LikeData data = likes.get(position);
                openDetail(data.objectType, data.objectId);
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        refreshView.setOnLoadListener(this);
        refreshView.setOnRefreshListener(this);
        // The empty view is looked up last, and showEmptyView and showErrorView guard against it
        // still being null.
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initView look up views in it.
        setContentView(R.layout.like_list_layout);
        initToolbar();
        initView();
        initData();
    }

    @Override
    public void onLoad() {
        // The offset equals the number of items already held, so with 10 loaded the next request
        // asks from offset 10.
        loadLikes(likes.size());
    }

    @Override
    public void onRefresh() {
        // A pull while a page is still loading only hides the refresh spinner and leaves the list
        // as it is.
        if (loading) {
            refreshView.dissmissLoading();
            return;
        }
        // Clearing before reloading from 0 keeps the first page from being appended a second time
        // after the existing rows.
        likes.clear();
        refreshView.setState(1);
        loadLikes(0);
    }
}
