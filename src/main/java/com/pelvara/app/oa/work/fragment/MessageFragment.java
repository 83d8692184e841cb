package com.pelvara.app.oa.work.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.notification.NotificationListAdapter;
import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.data.INotificationData;
import com.pelvara.app.oa.notification.data.NotificationDataImpl;
import com.pelvara.app.oa.notification.data.NotificationRequest;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationListData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.app.oa.work.adapter.TitleAdapter;
import com.pelvara.app.oa.work.model.KV;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Workbench message list with a horizontal row of type tabs, a 'related to me' toggle and
 * mark-all-read. unreadTotal holds the count last reported for the 全部 tab.
 */
public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener,
        NotificationListAdapter.OnItemClickListener, NotificationListAdapter.OnItemLongClickListener {
    private List<KV> tabs = new ArrayList<>();
    private List<NotificationData> notifications = new ArrayList<>();
    private NotificationListAdapter adapter;
    /**
     * onClick toggles on tab.value() == 0, so any other value switches back to ALL.
     */
    private NotificationModule.NotificationTab tab = NotificationModule.NotificationTab.ALL;

    /**
     * Type of the selected tab, e.g. -20 for 全部 or -3 for 审批. It is reused by refresh, load-more
     * and mark-all-read.
     */
    private int tabValue;
    private INotificationData dataSource;
    private int unreadTotal;

    Unbinder unbinder;

    @BindView(R.id.recyclerTitle)
    RecyclerView recyclerTitle;

    @BindView(R.id.tvMe)
    TextView tvMe;

    @BindView(R.id.tvReadAll)
    TextView tvReadAll;

    @BindView(R.id.empty_view)
    EmptyView emptyView;

    @BindView(R.id.swipe)
    CustomSwipeRefreshView swipe;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * 显示消息菜单
     */
    private void showNotificationMenu(NotificationData notification) {
        String title = NotificationUtils.getLastMessageTitle(notification);
        if (NotificationUtils.isPraiseType(notification)) {
            title = getResources().getString(R.string.notification_get_like);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(title);
        builder.items(getString(R.string.notification_delete_title));
        builder.itemsCallback((dialog, view, which, text) -> {
            onMenuItemSelected(notification, dialog, view, which, text);
        });
        builder.build().show();
    }

    /**
     * reset clears first, so a load from start 0 replaces the list; otherwise items are appended.
     * The empty view toggles on the combined size.
     */
    private void bindNotifications(NotificationListData data, boolean reset) {
        if (reset) {
            notifications.clear();
        }
        notifications.addAll(data.items);

        // 切换无数据视图
        if (notifications.size() > 0) {
            recycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void onMenuItemSelected(NotificationData notification, MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            // 没有未读消息时直接删除,否则先确认
            if (TextUtils.isEmpty(notification.unread) || TextUtils.equals("0", notification.unread)) {
                deleteNotification(notification);
            } else {
                PelvaraAgent.trackEvent("");
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                builder.content(R.string.notification_delete_promot);
                builder.positiveText(R.string.delete_sure);
                builder.negativeText(R.string.delete_cancel);
                builder.onPositive((dialog1, which1) -> confirmDelete(notification, dialog1, which1));
                builder.build().show();
            }
        }
    }

    private void confirmDelete(NotificationData notification, MaterialDialog dialog, DialogAction which) {
        deleteNotification(notification);
    }

    private void onTabSelected(int position) {
        KV item = tabs.get(position);
        int newType = item.getValue();
        tabValue = newType;
        loadNotifications(0, newType);
    }

    private void loadNotifications(int start, int type) {
        fetchNotifications(start, type, false);
    }

    /**
     * bindNotifications resets the list whenever start is 0. more only controls whether
     * swipe.setState(1) is called afterwards.
     */
    private void fetchNotifications(int start, int type, boolean more) {
        try {
            String subType = "0";
            dataSource.loadNotifications(start, subType,
                    tab.value(), type, true, new NotificationRequest<NotificationListData>() {
                        @Override
                        public void onSuccess(NotificationListData result) {
                            PelvaraLog.debug("消息同步刷新==" + result);
                            bindNotifications(result, start == 0);
                            // Only the 全部 tab (-20) updates unreadTotal and broadcasts it. Other
                            // tabs leave the badge count as it was.
                            if (type == -20) {
                                unreadTotal = result.unreadTotal;
                                sendUnreadChanged(unreadTotal);
                            }
                            // 刷新完成
                            if (more) {
                                swipe.setState(1);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            App.showToast(errorMsg);
                            // 刷新完成
                            if (more) {
                                swipe.setState(1);
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void markAllRead() {
        dataSource.markAllRead(tab.value(), tabValue, new NotificationRequest<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Sums the unread counts of the loaded items before zeroing them, e.g. "2" and "3"
                // give count 5, sent in OnSimpleEvent with code 4.
                int count = 0;
                for (NotificationData item : notifications) {
                    if (!TextUtils.isEmpty(item.unread) && !("0".equals(item.unread))) {
                        count += Integer.parseInt(item.unread);
                        item.unread = "0";
                    }
                }
                adapter.notifyDataSetChanged();
                // 通知未读消息页面刷新
                EventBus.getDefault().post(new OnSimpleEvent(4, count));
            }
        });
    }

    public void deleteNotification(final NotificationData data) {
        NotificationUtils.markChatRead(data.id, new Callback<Void>() {
            @Override
            public void call(Void result) {
                // The local removal and the unreadTotal decrement happen only after markChatRead
                // calls back.
                notifications.remove(data);
                adapter.notifyDataSetChanged();
                unreadTotal -= TextUtils.isEmpty(data.unread) ? 0 : Integer.parseInt(data.unread);
                // 通知未读消息页面刷新
                sendUnreadChanged(unreadTotal);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Guards against a stale position after the list has changed.
        if (position < 0 || position >= notifications.size()) {
            App.showToast("未知异常");
            return;
        }
        final NotificationData data = notifications.get(position);
        // 标记已读 刷新消息页面并重置未读数
        if (!"0".equals(data.unread) && !TextUtils.isEmpty(data.unread)) {
            // The count is subtracted before data.unread is zeroed, so the decrement uses the old
            // value. The detail opens at once without waiting for this callback.
            NotificationUtils.markChatLiked(data.id, new Callback<Void>() {
                @Override
                public void call(Void result) {
                    adapter.notifyDataSetChanged();
                    unreadTotal -= Integer.parseInt(data.unread);
                    // 通知未读消息页面刷新
                    sendUnreadChanged(unreadTotal);
                    data.unread = "0";
                }
            });
        }
        NotificationUtils.openNotificationDetail(getActivity(), data);
    }

    /**
     * Sent only within this process via LocalBroadcastManager; the action and the extra keys must
     * match what the receiving side listens for.
     */
    public void sendUnreadChanged(int unreadCount) {
        Intent intent = new Intent();
        intent.putExtra("unreadcount", unreadCount);
        intent.putExtra("type", "workbeach");
        intent.setAction("com.pelvara.oa.action.tab.unread.change");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @OnClick({R.id.tvMe, R.id.tvReadAll})
    public void onClick(View view) {
        if (view.getId() == R.id.tvMe) {
            if (tab.value() == 0) {
                tab = NotificationModule.NotificationTab.ME_RELATED;
                tvMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_me_select, 0, 0, 0);
            } else {
                tab = NotificationModule.NotificationTab.ALL;
                tvMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_message_me_normal, 0, 0, 0);
            }
            // Toggling between all and me-related reloads from start 0 and keeps the current type
            // tab.
            loadNotifications(0, tabValue);
        } else if (view.getId() == R.id.tvReadAll) {
            markAllRead();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_message, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onLoad() {
        fetchNotifications(notifications.size(), tabValue, true);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, and the reload runs without it.
        swipe.setRefreshing(false);
        loadNotifications(0, tabValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts changed elsewhere are picked up.
        loadNotifications(0, tabValue);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first because tabs is a field and onViewCreated runs again whenever the
        // fragment's view is recreated.
        tabs.clear();
        tabs.add(new KV("全部", -20));
        tabs.add(new KV("审批", -3));
        tabs.add(new KV("公告", -5));
        tabs.add(new KV("外勤", -2));
        tabs.add(new KV("汇报", -1));
        tabs.add(new KV("任务", -4));
        tabs.add(new KV("日程", -6));
        tabs.add(new KV("项目", -9));
        tabs.add(new KV("客户管理", -7));
        tabs.add(new KV("会议助手", -10));
        tabs.add(new KV("智能简报", -11));
        tabs.add(new KV("人事管理", -8));
        // The default tab is 全部 (-20), the only one that updates unreadTotal.
        tabValue = tabs.get(0).getValue();
        recyclerTitle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        TitleAdapter titleAdapter = new TitleAdapter(getContext(), tabs);
        titleAdapter.setItemClickListener(position -> onTabSelected(position));
        recyclerTitle.setAdapter(titleAdapter);

        swipe.setOnRefreshListener(this);
        swipe.setOnLoadListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationListAdapter(getActivity(), notifications);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // The list adapter is wrapped in HeaderAndFooterRecyclerViewAdapter, while the fragment
        // keeps the inner one for notifyDataSetChanged.
        recycler.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        // Created here, so loads only work once the view exists; onResume runs after
        // onViewCreated.
        dataSource = new NotificationDataImpl();
    }

    @Override
    public void onItemLongClick(int position) {
        if (position < 0 || position >= notifications.size()) {
            return;
        }
        PelvaraAgent.trackEvent("");
        showNotificationMenu(notifications.get(position));
    }
}
