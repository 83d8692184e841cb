/*
 * Shows one tab of notifications in a pull-to-refresh list with load-more paging, delegating every
 * fetch to the presenter and taking results back through the overridden view methods such as
 * setNotifications, showError and showLoading. notificationList is the single shared store: the
 * adapter is built over that same instance, and clicks, deletes and paging all read or mutate it
 * in place and then call notifyDataSetChanged. Tapping an item marks it read remotely and opens a
 * screen; long-pressing offers deletion. The tab arrives through the arguments bundle from
 * newInstance, is read in onCreate, and selects both the fetch requests and the empty-state text.
 */
package com.pelvara.app.oa.notification.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.NotificationListAdapter;
import com.pelvara.app.oa.notification.NotificationUtils;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter lives only in a field, never in the arguments bundle; the constructor that takes
 * it assigns it, or onCreate takes the host activity after recreation, and every refresh and load
 * goes through it.
 */
@SuppressLint("ValidFragment")
public class NotificationCenterTypeListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener,
        IFragmentView, NotificationListAdapter.OnItemClickListener, View.OnClickListener, NotificationListAdapter.OnItemLongClickListener {

    private static final String TAG = NotificationCenterTypeListFragment.class.getSimpleName();

    private CustomSwipeRefreshView refreshLayout;
    private NotificationListAdapter adapter;
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private ImageView returnToTopView;

    /**
     * The adapter receives this exact instance in initViews, so it must be changed with clear,
     * addAll or remove rather than reassigned, or the adapter would keep drawing the old list.
     */
    private List<NotificationData> notificationList = new ArrayList<>();

    /**
     * Only a default; onCreate overwrites it from the "tab" argument.
     */
    private int tab = NotificationModule.NotificationTab.ALL.value();

    private INotificationTypeListFragment presenter;

    public NotificationCenterTypeListFragment(INotificationTypeListFragment presenter) {
        this.presenter = presenter;
    }

    /**
     * Used when the system recreates the fragment; the presenter then stays null until onCreate
     * takes it from the host activity.
     */
    public NotificationCenterTypeListFragment() {

    }

    /**
     * Rejects a null presenter up front and stores the tab as its int value under "tab", which
     * onCreate reads back.
     */
    public static NotificationCenterTypeListFragment newInstance(NotificationModule.NotificationTab tab,
                                                                 INotificationTypeListFragment presenter) {
        if (presenter == null) {
            throw new IllegalArgumentException("interface INotificationTypeListFragment must be implemented");
        }
        NotificationCenterTypeListFragment fragment = new NotificationCenterTypeListFragment(presenter);
        Bundle args = new Bundle();
        args.putInt("tab", tab.value());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            // Throws ClassCastException if the host activity does not implement the presenter
            // interface.
            presenter = (INotificationTypeListFragment) getActivity();
        }
        if (notificationList == null) {
            notificationList = new ArrayList<>();
        }
        // getInt returns 0 if the "tab" key is absent.
        tab = getArguments().getInt("tab");
        // A newly created fragment starts with no items until the first result arrives.
        notificationList.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_center_type_list, container, false);
        initViews(view);
        // Must follow initViews, because showLoading does nothing while refreshLayout is still
        // null.
        showLoading();
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // Rejects stale positions, e.g. position 5 when the list holds 5 items.
        if (position < 0 || position >= notificationList.size()) {
            App.showToast("未知异常");
            return;
        }

        final NotificationData notificationData = notificationList.get(position);

        // An item counts as unread when unread is neither empty nor "0". The remote call runs only
        // then, and the local flag changes only in its callback. The screen opens right away
        // without waiting for that callback.
        if (!"0".equals(notificationData.unread) && !TextUtils.isEmpty(notificationData.unread)) {
            NotificationUtils.markChatLiked(notificationData.id, new Callback<Void>() {
                @Override
                public void call(Void v) {
                    notificationData.unread = "0";
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Praise-type items open the like screen instead of the item's detail.
        if (NotificationUtils.isPraiseType(notificationData)) {
            NotificationUtils.openLikeActivity(getContext());
        } else {
            NotificationUtils.openNotificationDetail(getActivity(), notificationData);
        }

    }

    @Override
    public List<NotificationData> getNotifications() {
        // Returns the live list, not a copy, so a caller that changes it changes what the adapter
        // shows.
        return notificationList;
    }

    @Override
    public void showError(String errMsg) {
        // Only the empty view changes here; the recycler's visibility is left as it was.
        emptyView.setImage(R.drawable.empty_network_error);
        emptyView.setTitle("暂无通知");
        emptyView.setMessage(errMsg);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRefreshing(boolean refreshing) {

        // The refreshing flag is passed to the load-more setter of the refresh view.
        refreshLayout.setLoadMore(refreshing);
    }


    @Override
    public void setNotifications(final List<NotificationData> notifications, boolean ifNeedClear) {

        // True replaces the current items; false appends the new batch after them.
        if (ifNeedClear) {
            notificationList.clear();
        }
        notificationList.addAll(notifications);

        // Visibility depends on the whole list, but the state below depends only on the incoming
        // batch. For example, appending an empty batch to 20 items keeps the list visible and
        // still sets the empty state.
        if (notificationList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            showEmptyView();
        }

        if (notifications.size() > 0) {
            setNormalState();
        } else {
            setEmptyState();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String message) {
        // Only logs the message and sets the refresh view's state to 4; nothing is shown to the
        // user here.
        refreshLayout.setState(4);
        PelvaraLog.error(TAG, message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.return_to_top_image_view:
                recyclerView.smoothScrollToPosition(0);
                PelvaraAgent.trackEvent("");
                break;
        }
    }

    /**
     * Wires swipe-refresh and load-more to this fragment, and wraps the adapter in a header/footer
     * adapter before attaching it.
     */
    public void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationListAdapter(getActivity(), notificationList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        emptyView = rootView.findViewById(R.id.empty_view);
        returnToTopView = rootView.findViewById(R.id.return_to_top_image_view);
        returnToTopView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                PelvaraLog.debug(TAG, "getScrollY: %d, dx: %d, dy: %d", recyclerView.getScrollY(), dx, dy);
                // 回到顶部按钮显示与隐藏
                if (dy > 0) {
                    returnToTopView.setVisibility(View.VISIBLE);
                } else {
                    returnToTopView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // The presenter may call this before onCreateView has built the views.
        if (refreshLayout != null) {
            refreshLayout.showLoading();
        }
    }

    @Override
    public void stopLoading() {
        if (refreshLayout != null) {
            refreshLayout.dissmissLoading();
        }
    }

    @Override
    public void showEmptyView() {
        emptyView.setImage(R.drawable.empty_notification);
        emptyView.setTitle("暂无通知");
        String noticeText;
        // Only the ME_RELATED tab gets its own wording; all other tabs share the general text.
        if (tab == NotificationModule.NotificationTab.ME_RELATED.value()) {
            noticeText = "暂时没有与我相关的通知哦～";
        } else {
            noticeText = "暂时没有通知哦～";
        }
        emptyView.setMessage(noticeText);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {

        // A refresh always restarts from offset 0 with "0" as the time cursor.
        presenter.onRefresh(0, "0", NotificationModule.NotificationTab.valueOf(tab));
    }

    @Override
    public void onLoad() {

        // With no items yet, loading sends the same arguments as a refresh.
        if (CollectionUtils.isEmpty(notificationList)) {
            presenter.onLoading(0, "0", NotificationModule.NotificationTab.valueOf(tab));
        } else {
            long lastMsgTime = 0;
            // The cursor is the createdAt of the last item's lastSubjectMessage, or 0 when that
            // message is null. For example, 20 items whose last message has createdAt 12345 give
            // onLoading(20, "12345", tab).
            if (notificationList.get(notificationList.size() - 1).lastSubjectMessage != null) {
                lastMsgTime = notificationList.get(notificationList.size() - 1).lastSubjectMessage.createdAt;
            }
            presenter.onLoading(CollectionUtils.size(notificationList),
                    String.valueOf(lastMsgTime),
                    NotificationModule.NotificationTab.valueOf(tab));
        }
    }

    public void setEmptyState() {
        // Sets the refresh view's state to 2; setNormalState sets 1.
        refreshLayout.setState(2);
    }

    public void setNormalState() {
        refreshLayout.setState(1);
    }

    @Override
    public void onItemLongClick(int position) {
        // Out-of-range long presses are ignored silently, whereas a plain click shows a toast.
        if (position < 0 || position >= notificationList.size()) {
            return;
        }

        PelvaraAgent.trackEvent("");
        showDeleteDialog(notificationList.get(position));

    }

    //删除对话
    private void showDeleteDialog(final NotificationData notificationData) {
        // The title comes from the item's last message, except praise-type items, which use a
        // fixed string resource.
        String title = NotificationUtils.getLastMessageTitle(notificationData);

        if (NotificationUtils.isPraiseType(notificationData)) {
            title = getResources().getString(R.string.notification_get_like);
        }

        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(getContext());
        materialDialog.title(title);
        materialDialog.items(getString(R.string.notification_delete_title));
        materialDialog.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The list has a single entry, so only index 0 triggers deletion.
                if (position == 0) {//删除会话

                    // Unread items need a second confirmation before deletion; read items are
                    // deleted at once.
                    if (!TextUtils.isEmpty(notificationData.unread) && !TextUtils.equals("0", notificationData.unread)) {
                        PelvaraAgent.trackEvent("");
                        MaterialDialog.Builder confirmBuilder = new MaterialDialog.Builder(getContext());
                        confirmBuilder.content(R.string.notification_delete_promot);
                        confirmBuilder.positiveText(R.string.delete_sure);
                        confirmBuilder.negativeText(R.string.delete_cancel);
                        confirmBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteNotification(notificationData);
                            }
                        });
                        confirmBuilder.build().show();
                    } else {
                        deleteNotification(notificationData);
                    }

                }
            }
        });
        materialDialog.build().show();
    }

    public void deleteNotification(final NotificationData notificationData) {
        // The item stays on screen until the remote call's callback runs; List.remove then drops
        // it by equals and the adapter is refreshed.
        NotificationUtils.markChatRead(notificationData.id, new Callback<Void>() {
            @Override
            public void call(Void v) {
                notificationData.unread = "0";
                notificationList.remove(notificationData);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
