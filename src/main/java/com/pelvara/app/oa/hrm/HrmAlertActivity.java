/*
 * Shows a paged list of HR reminders fetched from "hrm/remind/list" and lets the user act on each
 * one. loadReminders requests a page at the current offset and keeps only items of remind types 1
 * and 2. It then either replaces remindItems or appends to it, and AlertAdapter renders that list
 * through AlertViewHolder. onCreate, pull-to-refresh and the two EventBus events reset offset to 0
 * and reload with the spinner, while load-more appends the next page. Tapping a row opens the
 * regularization screen or starts an approval flow, depending on the item's receiveType and
 * remindType.
 */
package com.pelvara.app.oa.hrm;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.hrm.model.HrmRemindList;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.app.oa.hrm.utils.HrmDataUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the refresh and the load-more listener of swipeRefreshView, and both callbacks lead
 * into loadReminders.
 */
public class HrmAlertActivity extends BaseActivity implements
        CustomSwipeRefreshView.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeRefreshView;

    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    /**
     * Renders remindItems; initView wraps it in a header/footer adapter, but data changes are
     * announced on this inner adapter.
     */
    AlertAdapter adapter;
    /**
     * Cleared only when a successful refresh response has items, so a failed or empty refresh
     * leaves the previous entries in the list.
     */
    List<RemindItem> remindItems = new ArrayList<>();
    /**
     * Loaded from resources in onCreate; the click handler reads index 3, so the array must hold
     * at least four entries.
     */
    String[] approvalTypes;

    /**
     * 每页25条数据
     */
    final int limit = 25;
    /**
     * Start index of the next page. After each page with items it advances by the number of items
     * the server returned, and it is reset to 0 before every refresh.
     */
    int offset = 0;

    /**
     * Requests one page of limit items starting at offset, with "all" set to 1. loading controls
     * whether the spinner is shown here and dismissed in onFinish. refresh decides whether the
     * page replaces the list or is appended to it. Callers that refresh must reset offset to 0
     * first, because this method uses offset exactly as it finds it.
     */
    private void loadReminders(boolean loading, final boolean refresh) {
        HashMap<String, String> map = new HashMap<>();
        map.put("all", "1");
        map.put("offset", String.valueOf(offset));
        map.put("limit", String.valueOf(limit));

        if (loading) {
            swipeRefreshView.showLoading();
        }
        PelvaraRestClient.getWithAbsCallback(this, "hrm/remind/list", map,
                new WbgResponseCallback<WbgResponse<HrmRemindList>>() {
                    @Override
                    public void onSuccess(WbgResponse<HrmRemindList> response) {
                        super.onSuccess(response);
                        // A response without data or items changes nothing: not the list, not the
                        // offset and not the footer state.
                        if (response.data != null && response.data.items != null) {
                            // size counts every returned item before filtering, and offset
                            // advances by this count.
                            final int size = response.data.items.size();
                            if (size > 0) {
                                List<RemindItem> remindList = new ArrayList<>();
                                for (RemindItem remindItem : response.data.items) {
                                    // Keeps remind types 1 and 2 only. For example, a page with
                                    // types 1, 2 and 3 adds two items to the list but still
                                    // advances offset by 3.
                                    if (remindItem.remindType > 0 && remindItem.remindType < 3) {
                                        remindList.add(remindItem);
                                    }
                                }
                                if (refresh) {
                                    swipeRefreshView.setVisibility(View.VISIBLE);
                                    // items is non-empty in this branch, so this hides the empty
                                    // view.
                                    emptyView.setVisibility(response.data.items.isEmpty() ? View.VISIBLE : View.GONE);
                                    // The old list is cleared only after the new page has arrived,
                                    // so it stays visible while a refresh is in flight.
                                    remindItems.clear();
                                }

                                remindItems.addAll(remindList);
                                adapter.notifyDataSetChanged();
                                // Example: a first page of 25 items with 20 kept sets offset to
                                // 25, so the next request asks for offset 25.
                                offset += size;
                                // Set after every non-empty page, whether it came from a refresh
                                // or a load-more.
                                swipeRefreshView.setState(1);
                            } else {
                                // An empty first page switches to the empty view. An empty
                                // load-more page sets state 2 and shows a "no more" toast instead.
                                if (refresh) {
                                    swipeRefreshView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    swipeRefreshView.setState(2);
                                    App.showToast("暂无更多");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs whether or not the request succeeded, so the spinner shown
                        // for loading requests is dismissed in either case.
                        if (loading) {
                            swipeRefreshView.dissmissLoading();
                        }
                    }
                });
    }

    private void initView() {
        setTitle("提醒");
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlertAdapter();
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_alert_activity_layout);
        // Registered before the first load and paired with the unregister in onDestroy, so events
        // stop reaching this screen once it is destroyed.
        EventBus.getDefault().register(this);

        approvalTypes = getResources().getStringArray(R.array.hrm_approval_type);
        // Binding must come before initView and loadReminders, because both use the bound views.
        ButterKnife.bind(this);
        initToolbar();
        initView();
        loadReminders(true, true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads from the first page only for submitted approvals of type "hrm_member"; other status
     * events are ignored.
     */
    public void onEvent(StatusEvent event) {
        if (event.isApprovalSubmitEvent() && TextUtils.equals(event.getApprovalType(), "hrm_member")) {
            offset = 0;
            loadReminders(true, true);
        }
    }

    @Override
    public void onLoad() {
        // Load-more keeps the current offset and shows no spinner, so the next page is appended to
        // the list.
        loadReminders(false, false);
    }

    @Override
    public void onRefresh() {
        offset = 0;
        loadReminders(true, true);
    }

    /**
     * Any regularization event triggers a full reload from the first page.
     */
    public void onEvent(RegularizationEvent event) {
        offset = 0;
        loadReminders(true, true);
    }

    class AlertViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        public TextView name;

        @BindView(R.id.time)
        public TextView time;

        @BindView(R.id.processState)
        public TextView processState;//处理状态

        @BindView(R.id.processTime)
        public TextView processTime;//处理时间


        public AlertViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Picks the sentence by item.type 1 to 3 and names the finishing user as "你" when that
         * user is the signed-in account. Any other type clears the text.
         */
        private void bindProcessState(RemindItem item) {
            String me = "你";
            switch (item.type) {
                case 1:
                    processState.setText(String.format("%s 已经提醒%s提交转正申请"
                            , Account.getInstance().isCurrentUserId(String.valueOf(item.finishUserId)) ? me : item.finishUserName
                            , item.remindUserName));
                    break;
                case 2:
                    processState.setText(String.format("%s 已经变更了%s的转正日期"
                            , Account.getInstance().isCurrentUserId(String.valueOf(item.finishUserId)) ? me : item.finishUserName
                            , item.remindUserName));
                    break;
                case 3:
                    processState.setText(String.format("%s 已经设置了%s到期自动转正"
                            , Account.getInstance().isCurrentUserId(String.valueOf(item.finishUserId)) ? me : item.finishUserName
                            , item.remindUserName));
                    break;
                default:
                    processState.setText("");
                    break;
            }

        }

        /**
         * Status 1 is shown as pending, in red and without a process time. Any other status counts
         * as handled and shows the update time in the main color. In the handled case, only remind
         * type 1 goes through bindProcessState, while type 2 gets a short "handled" message.
         */
        public void bind(RemindItem item) {
            if (1 == item.status) {//待处理
                processState.setTextColor(getResources().getColor(R.color.color_red));
                processTime.setVisibility(View.GONE);
                name.setText(item.remindUserName);
                switch (item.remindType) {
                    case 1:
                        time.setText(String.format("%s日期：%s", "转正", DateUtils.formatDate(String.valueOf(item.remindUserRegularDate))));
                        break;
                    case 2:
                        time.setText("人事合同到期提醒");
                        break;
                    default:
                        time.setText("");
                        break;
                }
                processState.setText("待处理");
            } else {//已处理
                name.setText(item.remindUserName);
                processTime.setVisibility(View.VISIBLE);
                processTime.setText(DateUtils.formatDate(String.valueOf(item.updateTime)));
                processState.setTextColor(getResources().getColor(R.color.hrm_main_color));
                switch (item.remindType) {
                    case 1:
                        time.setText(String.format("%s日期：%s", "转正", DateUtils.formatDate(String.valueOf(item.remindUserRegularDate))));
                        bindProcessState(item);
                        break;
                    case 2:
                        time.setText("人事合同到期提醒");
                        processState.setText(String.format("%s 已处理", Account.getInstance().isCurrentUserId(String.valueOf(item.finishUserId)) ? "你" : item.finishUserName));
                        break;
                    default:
                        time.setText("");
                        break;
                }
            }
        }
    }

    class AlertAdapter extends RecyclerView.Adapter<AlertViewHolder> {

        @Override
        public void onBindViewHolder(AlertViewHolder holder, int position) {
            if (remindItems == null) return;
            // The item is captured at bind time, so the click acts on the item shown in this row
            // when it was bound.
            RemindItem remindItem = remindItems.get(position);
            holder.bind(remindItems.get(position));
            // The listener is set again on every bind because holders are recycled across
            // positions.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (remindItem == null) return;
                    // receiveType 2 always opens the regularization screen; for other receive
                    // types the action depends on remindType.
                    if (2 == remindItem.receiveType) {
                        HrmRegularizationActivity.navHrmRegularizationActivity(HrmAlertActivity.this, remindItem);
                    } else {
                        if (1 == remindItem.remindType) {//转正申请
                            HrmDataUtils.saveRemindId(remindItem.id);//保存提醒id
                            DataPreprocessUtil.loadApprovalOptions(HrmAlertActivity.this, approvalTypes[3],
                                    HrmDataUtils.buildRemindUserParams(remindItem));

                        } else if (2 == remindItem.remindType) {//合同到期
                            HrmRegularizationActivity.navHrmRegularizationActivity(HrmAlertActivity.this, remindItem);
                        }
                    }
                }
            });
        }

        @Override
        public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new AlertViewHolder(inflater.inflate(R.layout.hrm_alert_item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            if (remindItems != null) return remindItems.size();
            return 0;
        }
    }
}
