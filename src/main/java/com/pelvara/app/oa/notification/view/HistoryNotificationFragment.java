/*
 * Shows a paged, pull-to-refresh list of notification history fetched from
 * "subject/chats/history", limited to the user's own items when the type argument is 2.
 * onCreateView builds the views and starts a first-page refresh. loadNotifications sends the
 * request and passes cached and network results to handleResponse, which rebuilds or extends the
 * notifications list that the adapter displays. After a refresh, or after an error on an empty
 * list, index 0 holds a synthetic placeholder row, so size checks treat a count of 1 as having no
 * real items. Clicks, long clicks and the bulk read actions change entries in place and then
 * redraw the adapter.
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
import com.pelvara.app.oa.notification.model.HistoryNotification;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.app.oa.notification.model.NotificationModule;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.ArrayList;
import java.util.List;

public class HistoryNotificationFragment extends BaseFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener,
        NotificationListAdapter.OnItemClickListener,
        NotificationListAdapter.OnItemLongClickListener {
    private static final String TAG = HistoryNotificationFragment.class.getSimpleName();
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private NotificationListAdapter adapter;
    private EmptyView emptyView;
    private ImageView returnToTopImageView;
    /**
     * Defaults to 1 and is replaced in onCreate from the "type" argument. A value of 2 sends
     * me=true, picks a separate cache key and selects the "related to me" empty message.
     */
    private int type = 1;
    /**
     * Handed to the adapter in initViews. Afterwards this class changes it only in place (clear,
     * add, remove) and then calls notifyDataSetChanged.
     */
    private List<NotificationData> notifications = new ArrayList<>();
    /**
     * Cleared when a request starts and set again on a network success or error, but not on a
     * cache hit. isLoaded therefore reports whether the server has answered the latest request.
     */
    private boolean loaded = false;

    @SuppressLint("ValidFragment")
    public HistoryNotificationFragment() {
    }

    /**
     * Does nothing until initViews has set emptyView. It shows the network-error image and the
     * server message.
     */
    private void showErrorView(final String msg) {
        if (emptyView != null) {
            emptyView.setMessage(msg);
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is the server offset, and refresh chooses between replacing the list and appending to
     * it. For example, onRefresh calls (0, true), and onLoad with 21 adapter items calls (20,
     * false).
     */
    private void loadNotifications(final int index, final boolean refresh) {
        loaded = false;
        final GetRequest request = PelvaraRestClient.get("subject/chats/history");
        request.tag(this);
        request.param("limit", NotificationModule.LIMIT_STR);
        request.param("offset", String.valueOf(index));
        request.param("me", String.valueOf(this.type == 2));
        // Only first-page requests use the cache, keyed by the me flag so the two types keep
        // separate entries. With FIRST_CACHE_THEN_REQUEST, onCacheSuccess can run before
        // onSuccess.
        if (index == 0) {
            //走缓存
            request.cacheKey("subject/chats/history/" + String.valueOf(this.type == 2));
            request.cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST);
            request.cacheTime(-1L);
        }
        request.execute(new WbgResponseCallback<WbgResponse<HistoryNotification>>() {
            @Override
            public void onSuccess(WbgResponse<HistoryNotification> response) {
                handleResponse(response, refresh, false);
                loaded = true;
                swipeRefreshView.dissmissLoading();
            }

            @Override
            public void onCacheSuccess(WbgResponse<HistoryNotification> response) {
                // Passes fromCache so cached data never decides the empty view. It leaves loaded
                // and the loading indicator unchanged, so those wait for the network answer.
                handleResponse(response, refresh, true);
            }

            @Override
            public void onError(String code, String msg) {
                loaded = true;
                swipeRefreshView.dissmissLoading();
                swipeRefreshView.setState(2);
                // A size above 1 means real rows sit beside the placeholder, so a toast is enough.
                // A size of 0 means nothing has loaded yet, so the placeholder is added first to
                // match a refreshed list, then the error view is shown. A size of exactly 1 shows
                // the error view without adding a second placeholder.
                if (CollectionUtils.size(notifications) > 1) {
                    App.showToast(msg);
                } else if (CollectionUtils.size(notifications) == 0) {
                    //列表顶部的占位项
                    NotificationData notificationData = new NotificationData();
                    notificationData.objectType = "302";
                    notificationData.unread = "0";
                    notifications.add(0, notificationData);
                    adapter.notifyDataSetChanged();
                    showErrorView(msg);
                } else {
                    showErrorView(msg);
                }
            }
        });
    }

    /**
     * In refresh mode the list is rebuilt as the placeholder followed by the page items. Otherwise
     * the items are appended. A response with null data shows the empty view in either mode.
     */
    private void handleResponse(WbgResponse<HistoryNotification> response, boolean refresh, boolean fromCache) {
        HistoryNotification data = response.data;
        if (data != null) {
            final List<NotificationData> tmp = data.items;
            if (refresh) {
                notifications.clear();
                //列表顶部的占位项
                NotificationData notificationData = new NotificationData();
                notificationData.objectType = "302";
                notificationData.unread = "0";
                notifications.add(0, notificationData);
                notifications.addAll(tmp);

                // Notifies the header/footer wrapper that is set on the RecyclerView, while other
                // methods notify the inner adapter directly.
                recyclerView.getAdapter().notifyDataSetChanged();
                swipeRefreshView.setState(1);
                //没缓存才显示空页面
                if (!fromCache) {
                    if (CollectionUtils.isEmpty(tmp)) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                }
            } else {
                swipeRefreshView.dissmissLoading();
                // On an empty load-more page the list is left unchanged and only the state is
                // updated.
                if (tmp.size() > 0) {
                    notifications.addAll(tmp);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    swipeRefreshView.setState(1);
                } else {
                    swipeRefreshView.setState(2);
                }
            }
        } else {
            showEmptyView();
        }
    }

    private void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores type in the arguments bundle, and onCreate reads it back with 1 as the default.
     */
    public static HistoryNotificationFragment newInstance(int type) {
        HistoryNotificationFragment fragment = new HistoryNotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The message depends on type, and the list area stays visible beneath the empty view.
     */
    private void showEmptyView() {
        if (emptyView != null) {
            if (type == 2) {
                emptyView.setMessage("暂时没有与我相关的通知哦~");
            } else {
                emptyView.setMessage("暂时没有通知哦~");
            }
            emptyView.setImage(R.drawable.empty_notification);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        PelvaraAgent.trackEvent("");
        final NotificationData notificationData = notifications.get(position);
        // Sends a read mark only when unread is non-empty and not "0". The local flag is cleared
        // only in the server callback, while navigation below happens at once whatever the
        // outcome.
        if (!"0".equals(notificationData.unread) && !TextUtils.isEmpty(notificationData.unread)) {
            NotificationUtils.markChatRead(notificationData.id, new Callback<Void>() {
                @Override
                public void call(Void aVoid) {
                    notificationData.unread = "0";
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (NotificationUtils.isPraiseType(notificationData)) {
            NotificationUtils.openLikeActivity(getContext());
        } else {
            NotificationUtils.openNotificationDetail(getActivity(), notificationData);
        }
    }

    /**
     * Sends the me flag for this type. On success it reloads the first page as a refresh instead
     * of editing the loaded entries locally.
     */
    public void clearAllRead() {
        final PutRequest request = PelvaraRestClient.put("subject/chats/clearallread");
        request.param("me", String.valueOf(this.type == 2));
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                loadNotifications(0, true);
            }

            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
            }
        });
    }

    /**
     * The server call is markChatRead, and the entry is removed locally only in its callback. A
     * remaining size of 1 or less means only the placeholder is left, so the empty view is shown.
     */
    public void deleteNotification(final NotificationData notificationData) {
        NotificationUtils.markChatRead(notificationData.id, new Callback<Void>() {
            @Override
            public void call(Void aVoid) {
                notificationData.unread = "0";
                notifications.remove(notificationData);
                adapter.notifyDataSetChanged();
                if (CollectionUtils.size(notifications) <= 1) {
                    showEmptyView();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Must run before any load, because the request callbacks use swipeRefreshView, recyclerView
     * and adapter. The adapter is wrapped in a header/footer adapter before it is attached.
     */
    public void initViews(View view) {
        //下拉刷新
        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NotificationListAdapter(getActivity(), notifications);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        emptyView = view.findViewById(R.id.empty_view);
        //返回顶部
        returnToTopImageView = view.findViewById(R.id.return_to_top_image_view);
        returnToTopImageView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                PelvaraLog.debug(TAG, "getScrollY: %d, dx: %d, dy: %d", recyclerView.getScrollY(), dx, dy);
                // The return-to-top button shows while the list scrolls down (dy > 0) and hides on
                // any upward or zero scroll.
                if (dy > 0) {
                    returnToTopImageView.setVisibility(View.VISIBLE);
                } else {
                    returnToTopImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Sends an empty body and no me flag. On success it clears unread on every loaded entry
     * locally and does not reload, unlike clearAllRead.
     */
    public void markAllRead() {
        final PutRequest request = PelvaraRestClient.put("subject/chats/markallread");
        request.body("");
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                for (NotificationData notificationData : notifications) {
                    if (!"0".equals(notificationData.unread)) {
                        notificationData.unread = "0";
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, String msg) {
                App.showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.return_to_top_image_view) {
            recyclerView.smoothScrollToPosition(0);
            PelvaraAgent.trackEvent("");
        }
    }

    /**
     * Reads type before any view exists and empties the list, so the first load starts from
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        notifications.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_center, container, false);
        initViews(rootView);
        // Each time the view is created, the loading indicator shows and a first-page refresh
        // starts, which may be answered from the cache first.
        swipeRefreshView.showLoading();
        loadNotifications(0, true);
        return rootView;
    }

    @Override
    public void onLoad() {
        int startPosition;
        // Both tabs count the placeholder row, so the offset is one less than the adapter's item
        // count, clamped at 0. For example, a count of 21 gives offset 20.
        if (type == 1) {
            startPosition = adapter.getItemCount() - 1;
        } else {
            startPosition = adapter.getItemCount() - 1;
        }
        // Keeps the offset from going negative when the adapter reports no items.
        startPosition = startPosition < 0 ? 0 : startPosition;
        loadNotifications(startPosition, false);
        PelvaraAgent.trackEvent("");
    }

    @Override
    public void onRefresh() {
        // Always reloads from offset 0 in refresh mode, so the placeholder and first page are
        // rebuilt.
        loadNotifications(0, true);
        PelvaraAgent.trackEvent("");
    }

    @Override
    public void onItemLongClick(int position) {
        // Offers a one-item dialog whose only choice deletes the entry. Its title is the last
        // message title, or the like string for praise entries.
        PelvaraAgent.trackEvent("");
        final NotificationData notificationData = notifications.get(position);
        String pName = NotificationUtils.getLastMessageTitle(notificationData);
        if (NotificationUtils.isPraiseType(notificationData)) {
            pName = getResources().getString(R.string.notification_get_like);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title(pName);
        builder.items(getString(R.string.notification_delete_title));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0) {
                    //弹框提示未读消息
                    if (!TextUtils.isEmpty(notificationData.unread) && !"0".equals(notificationData.unread)) {
                        PelvaraAgent.trackEvent("");
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                        builder.content(R.string.notification_delete_promot);
                        builder.positiveText(R.string.delete_sure);
                        builder.negativeText(R.string.delete_cancel);
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                deleteNotification(notificationData);
                            }
                        });
                        MaterialDialog confirmDialog = builder.build();
                        confirmDialog.show();
                    } else {
                        deleteNotification(notificationData);
                    }
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }
}
