/*
 * Shows a paged feed of CRM follow-up comments for a list of contacts passed in through App
 * storage, with pull-to-refresh, load-more and an empty placeholder. onCreate binds views,
 * registers on EventBus, builds the toolbar and empty view, wires the adapter, then starts a full
 * reload. A full reload bumps a generation counter, clears the list and fetches from offset zero,
 * while load-more appends the next page of 20 using the current list size as offset. Callbacks
 * that belong to an older generation are dropped, and tapping a row opens a detail screen picked
 * by the record's sub-type.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ReimburseDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowRecordListActivity extends RootActivity implements RecyclerViewOnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Shared with the adapter created in initData, so changes here show up after
     * notifyDataSetChanged; its size is also the paging offset.
     */
    private List<CrmCommentModel> followRecords = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();
    // true while a pull-to-refresh or load-more is running, so no loading dialog is shown
    private boolean silentLoading = false;
    // bumped on each reload, so responses from requests started before it are dropped
    private int loadGeneration = 0;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    private View emptyView;

    /**
     * Requests 20 records starting at followRecords.size(), so after two full pages the offset is
     * 40. The generation is captured now, so a reload started while this request is in flight
     * makes its response a no-op.
     */
    private void loadFollowRecords() {
        if (!silentLoading) {
            showLoading();
        }
        final int generation = loadGeneration;
        CrmPlatformApiController.getCommentFeed(this, contacts, followRecords.size(), 20, new CrmApiCallback() {
            @Override
            public void onError(String message) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                mSwipeRefreshView.setState(1);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(FollowRecordListActivity.this, message, Toast.LENGTH_SHORT).show();
                // Cleared so a later non-gesture load, such as one triggered by an event, shows
                // the dialog again.
                silentLoading = false;
            }

            @Override
            public void onResult(Object... args) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                // The callback is expected to deliver the page as a List<CrmCommentModel> in the
                // first argument; the cast is unchecked.
                List<CrmCommentModel> data = (List<CrmCommentModel>) args[0];
                if (!data.isEmpty()) {
                    followRecords.addAll(data);
                    mSwipeRefreshView.setState(1);
                }
                // An empty first page does not change the footer state; setEmptyView shows the
                // placeholder instead.
                if (data.isEmpty() && !followRecords.isEmpty()) {
                    // nothing more to load
                    mSwipeRefreshView.setState(2);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setEmptyView();
                dismissLoading();
                mSwipeRefreshView.setRefreshing(false);
                silentLoading = false;
            }
        });
    }

    /**
     * The counter must be bumped before clearing, or a response still in flight would append a
     * page fetched at an old offset to the emptied list.
     */
    private void reloadFollowRecords() {
        loadGeneration++;
        followRecords.clear();
        mSwipeRefreshView.setState(1);
        loadFollowRecords();
    }

    /**
     * Callers must start the screen through this method, because initData reads the contacts back
     * from the App store under this class as key, not from the intent.
     */
    public static Intent getIntent(Context context, List<Contact> contacts) {
        App.putData(FollowRecordListActivity.class, contacts);
        return new Intent(context, FollowRecordListActivity.class);
    }

    private void initData() {
        // When nothing was stored, contacts stays empty and requests are sent with an empty list.
        List<Contact> data = (List<Contact>) App.getData(FollowRecordListActivity.class);
        if (data != null) {
            contacts.addAll(data);
        }
        CrmPlatformFollowAdapter followAdapter = new CrmPlatformFollowAdapter(this, followRecords);
        followAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is wrapped so the refresh view can add header and footer rows;
        // loadFollowRecords calls notifyDataSetChanged on this wrapper.
        HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(followAdapter);
        mRecyclerView.setAdapter(wrapperAdapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    private void initView() {
        initToolbar();
        setTitle("最新跟进");
        // Runs before any data exists, so the placeholder is visible while the first page loads.
        setEmptyView();
    }

    private void setEmptyView() {
        // The placeholder is looked up and filled once; later calls only toggle its visibility.
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_follow);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无跟进记录");
            ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
        }
        if (followRecords.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_record_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        initData();
        // silentLoading is still false here, so the first load shows the loading dialog.
        reloadFollowRecords();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(OnCreateEvent event) {
        int type = event.type;
        // Only these three event types cause a full reload; any other type is ignored.
        if (type == 7 || type == 5 || type == 6) {
            reloadFollowRecords();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes followRecords directly, so it is assumed to match the adapter's row
        // order.
        CrmCommentModel model = followRecords.get(position);
        switch (model.getSubType()) {
            // Some sub-types open their screen through router URLs, others through static helpers
            // on the detail activities.
            case 10:
                new Router.Builder().setContext(this).setUrl("wbg://outdoor/detail")
                        .setId(String.valueOf(model.getSubId())).open();
                break;
            case 11:
                ReportDetailActivity.runActivity(this, String.valueOf(model.getSubId()));
                break;
            case 12:
                new Router.Builder().setContext(this).setUrl("wbg://task/detail")
                        .setId(Long.toString(model.getSubId())).open();
                break;
            case 13:
                ScheduleDetailActivity.navScheduleDetailActivity(this, String.valueOf(model.getSubId()));
                break;
            case 14:
                new Router.Builder().setContext(this).setUrl("wbg://project/detail")
                        .putParam("projectId", String.valueOf(model.getSubId())).open();
                break;
            case 15:
                String approvalType = "";
                String approvalId = "";
                // The approval type and id are read from the record's JSON content; a parse
                // failure is printed and the generic approval screen opens with whatever values
                // were read.
                try {
                    JSONObject jsonObject = new JSONObject(model.getContent());
                    approvalType = jsonObject.optString("approvalType");
                    approvalId = jsonObject.optString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if ("reimburse".equals(approvalType)) {
                    ReimburseDetailActivity.navReimburseDetailActivity(this, approvalId, approvalType);
                } else {
                    ApprovalDetailActivity.navApprovalDetailActivity(this, approvalId, approvalType);
                }
                break;
            // Sub-types 0 to 4 log a statistics event and open the local follow-up detail; unknown
            // sub-types do nothing.
            case 0:
            case 2:
            case 1:
            case 3:
            case 4:
                PelvaraAgent.trackEvent("M10243");
                startActivity(FollowRecordDetailActivity.getIntent(this, model));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoad() {
        // Marked silent so no dialog is shown; the list is not cleared, so the next page is
        // appended.
        silentLoading = true;
        loadFollowRecords();
    }

    @Override
    public void onRefresh() {
        // A pull gesture is silent too, but unlike onLoad it clears the list and starts again from
        // offset zero.
        silentLoading = true;
        reloadFollowRecords();
    }
}
