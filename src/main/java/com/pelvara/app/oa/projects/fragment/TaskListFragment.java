/*
 * Shows one tab of tasks (open or completed) as a paged, swipe-to-remove list, loaded from one of
 * two endpoints chosen by the host activity's mode. onAttach reads the tab flag and mode from the
 * arguments, onCreateView builds the views and registers for EventBus events, and
 * onActivityCreated triggers the first load. loadTasks fetches the first page (cache first, then
 * network) and loadMoreItems appends pages; both feed TaskDataProvider through updateListData. A
 * swiped-away task gets an undo snackbar, and if it is dismissed without undo a status request is
 * sent. The shared isLoading flag blocks touches while a request runs, and the host must be a
 * TaskListNActivity because several methods cast to it.
 */
package com.pelvara.app.oa.projects.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateStatusEvent;
import com.pelvara.app.oa.projects.TaskListNActivity;
import com.pelvara.app.oa.projects.adapter.TaskListAdapter;
import com.pelvara.app.oa.projects.data.TaskDataProvider;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskEditEvent;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshLayout;
import com.pelvara.app.oa.projects.refresh.MaterialRefreshListener;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.calrovel.wbg.ContextUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskListFragment extends BaseFragment {

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Set true when a load starts and cleared in onFinish or updateListData; while true the touch
     * listener in initViews swallows every touch.
     */
    private boolean isLoading = false;

    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private TaskDataProvider dataProvider;
    private View rootView;
    private boolean completed = false;
    /**
     * Captured from the provider's pending removal when the undo snackbar appears; cleared after
     * undo or after the status request is sent.
     */
    private TaskListItem lastRemovedItem;
    /**
     * Sub-filter params from the last OnTaskListChengeEvent; buildRequestParams merges them only
     * in mode 7.
     */
    private Map<String, String> extraParams;
    /**
     * Mode from the fragment arguments, read only by updateEmptyView; requests use the activity's
     * mode from getActivityMode instead.
     */
    private int mode;
    /**
     * Sent as "sort" and included in the first-page cache key; replaced by sort events.
     */
    private int sortType = 4;
    /**
     * Written by buildRequestParams as a side effect and read by the caller right after.
     */
    private String requestUrl = "";

    /**
     * Returns 0 while detached; while attached it casts, so any host other than TaskListNActivity
     * throws.
     */
    private int getActivityMode() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).getMode();
        }
        return 0;
    }

    /**
     * Returns 0 while detached, which is then sent as projectId.
     */
    private long getProjectId() {
        if (getActivity() != null) {
            return ((TaskListNActivity) getActivity()).getProjectId();
        }
        return 0;
    }

    /**
     * Shows the refresh indicator and fetches the first page again, replacing the list.
     */
    private void reloadList() {
        refreshLayout.autoRefresh();
        loadTasks();
    }

    /**
     * Base query for every fetch: offset 0 and limit 20 (callers override the offset), and status
     * 2 for the completed tab or 1 otherwise. Mode 7 uses the employee-tasks endpoint and merges
     * extraParams last, so a sub-filter key overwrites a base key of the same name. Other modes
     * use myTasks: backlog modes send the filter code as dueDateAreaType with type 4, and the rest
     * send it as type.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(0));
        params.put("limit", String.valueOf(20));
        params.put("status", completed ? String.valueOf(2)
                : String.valueOf(1));
        params.put("sort", String.valueOf(sortType));
        if (getActivityMode() == 7) {
            requestUrl = "project/employee/tasks";
            params.put("taskType", String.valueOf(0));
            if (extraParams != null) {
                params.putAll(extraParams);
            }
        } else {
            requestUrl = "project/v2/tasks/myTasks";
            if (ProjectInvokeHelper.isBacklogType(getActivityMode())) {
                params.put("dueDateAreaType", String.valueOf(ProjectInvokeHelper.toFilterCode(getActivityMode())));
                params.put("type", "4");
            } else {
                params.put("type", String.valueOf(ProjectInvokeHelper.toFilterCode(getActivityMode())));
            }
            // filter is 2 when opened from a project page and 0 otherwise.
            params.put("filter", isFromProjectPage() ? String.valueOf(2) : String.valueOf(0));
            params.put("projectId", String.valueOf(getProjectId()));

        }
        // Sub-filter params are kept and sent by every build until a new event replaces them.
        return params;
    }

    /**
     * Must run after rootView is inflated and before any load, because the callbacks use
     * refreshLayout, adapter and dataProvider.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_layout);
        recyclerView = rootView.findViewById(R.id.pull_refresh_list);
        // disable swiping while loading data
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isLoading;
            }
        });
        // setup RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scrolling stays possible while item animations run; the guard only takes
        // touches that would clash with them.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(false);
        touchGuardManager.setEnabled(true);
        swipeManager = new RecyclerViewSwipeManager();

        // setup dynamic data set adapter
        dataProvider = new TaskDataProvider();
        // The adapter gets the activity mode once, at creation.
        final TaskListAdapter myItemAdapter = new TaskListAdapter(getActivity(), dataProvider, getActivityMode());
        myItemAdapter.setEventListener(new TaskListAdapter.EventListener() {
            @Override
            public void onItemRemoved(int position) {
                showUndoSnackbar();
            }

            @Override
            public void onItemClick(View v, TaskListItem listItem) {
                // The task id is passed as a string to open its detail screen, and a left-slide
                // transition is applied.
                ProjectInvokeHelper.openTaskDetail(getActivity(), String.valueOf(listItem.id));
                getActivity().overridePendingTransition(ContextUtil.getAnimId("push_left_in"), ContextUtil.getAnimId("push_left_out"));
            }
        });
        adapter = myItemAdapter;
        // The swipe manager wraps the adapter, and the list must be given this wrapper. Data
        // changes are still sent through the inner adapter.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);
        // disable change animations
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setAdapter(wrappedAdapter); // requires *wrapped* adapter
        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        // refresh
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadTasks();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMoreItems(dataProvider.getItemCount());
            }
        });


    }

    /**
     * False while detached, so such requests use filter 0.
     */
    private boolean isFromProjectPage() {
        return getActivity() != null && ((TaskListNActivity) getActivity()).isFromProject();
    }

    /**
     * Appends one page and never uses the cache. The offset passed here is set after params(), so
     * it replaces the 0 from buildRequestParams.
     */
    private void loadMoreItems(int offset) {
        isLoading = true;
        // buildRequestParams() also picks requestUrl, so it must run before
        // PelvaraRestClient.get(requestUrl) reads the field.
        Map<String, String> params = buildRequestParams();
        GetRequest request = PelvaraRestClient.get(requestUrl);
        request.tag(this)
                .params(params)
                .param("offset", String.valueOf(offset))
                .param("limit", String.valueOf(20))
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> wbgResponse) {
                        WbgListModel<TaskListItem> obj = wbgResponse.data;
                        if (obj != null) {
                            // An empty page shows a "no more data" toast, but only while the
                            // fragment is attached.
                            if (obj.items.size() == 0 && getActivity() != null)
                                Toast.makeText(getActivity(), R.string.load_data_no_more, Toast.LENGTH_SHORT).show();
                            refreshLayout.finishRefreshLoadMore();
                            // clear=false makes the provider append this page to the loaded items.
                            updateListData(false, obj.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs on success and failure alike, so the flag and the load-more
                        // indicator are reset even when the response has no data.
                        isLoading = false;
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    /**
     * Updates one task in place. The provider returns its position, or -1 if the task is not in
     * this list, in which case nothing happens.
     */
    private void updateTaskItem(TaskDetail detail) {
        int position = dataProvider.updateTask(detail);
        if (position != -1) {
            int status = 0;
            // Modes 7 and 6 use the task's own status. Other modes use 2 if the current user
            // completed it and 0 otherwise.
            if (getActivityMode() == 7
                    || getActivityMode() == 6) {
                status = StringUtils.toInt(detail.status);
            } else {
                status = (TaskUtils.isCompletedByCurrentUser(detail) ? 2 : 0);
            }
            // The item stays if it still fits the tab: the completed tab keeps any non-zero status
            // and the open tab keeps status 0. For example, on the open tab a task the user just
            // completed gets status 2 and is removed.
            if ((completed && status != 0)
                    || (!completed && status == 0)) {
                adapter.notifyDataSetChanged();
                return;
            }
            dataProvider.removeItem(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 手动执行加载任务
     */
    public void loadTasks() {
        // Same query as buildRequestParams with offset 0. The cache key joins filter code, status,
        // project id and sort, for example "task_list_cache_<code>_1_0_4" for the open tab, no
        // project and default sort.
        isLoading = true;
        Map<String, String> params = buildRequestParams();
        GetRequest request = PelvaraRestClient.get(requestUrl);
        request.tag(this)
                .params(params)
                .param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20))
                .cacheKey("task_list_cache_" + ProjectInvokeHelper.toFilterCode(getActivityMode())
                        + "_" + params.get("status") + "_" + getProjectId() + "_" + sortType)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new WbgResponseCallback<WbgResponse<WbgListModel<TaskListItem>>>() {
                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<TaskListItem>> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<TaskListItem>> wbgResponse) {
                        WbgListModel<TaskListItem> obj = wbgResponse.data;
                        if (obj != null) {
                            updateListData(true, obj.items);
                        }
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * 更新ListData数据
     *
     * @param clear 加载成功后是否直接清空原有数据
     * @param items 加载到的数据
     */
    private void updateListData(boolean clear, List<TaskListItem> items) {
        // Does nothing if items is null or the views are not built yet.
        if (items != null && dataProvider != null && adapter != null) {
            dataProvider.setItems(items, clear);
            // Load-more is enabled only while the total count is at least 20. A first page of 12
            // turns it off; 20 then another 5 gives 25 and keeps it on.
            refreshLayout.setLoadMore(dataProvider.getItemCount() >= 20);
            adapter.notifyDataSetChanged();
            // The empty view shows only when the provider holds no items.
            emptyView.setVisibility(dataProvider.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            isLoading = false;
        }
    }

    private void showUndoSnackbar() {
        // Created with empty text. The removed task's title is set in onShown, once the provider's
        // pending removal is known.
        final Snackbar undoSb = Snackbar.make(recyclerView, "", Snackbar.LENGTH_LONG);
        TextView tv = undoSb.getView().findViewById(R.id.snackbar_text);

        //对勾icon
        Drawable drawable = getResources().getDrawable(R.drawable.task_snackbar_selected);
        // Bounds must be set explicitly because setCompoundDrawables does not size the drawable
        // itself.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setCompoundDrawablePadding(Utils.dp2px(5));

        //按钮颜色
        Button button = undoSb.getView().findViewById(R.id.snackbar_action);
        button.setTextColor(getResources().getColor(R.color.blue_for_user_guide));

        undoSb.setAction(R.string.task_list_snackbar_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider puts back its pending item and returns its position, or -1 if there
                // is nothing to restore.
                int position = dataProvider.restoreItem();
                if (position > -1) {
                    adapter.notifyItemInserted(position);
                    recyclerView.scrollToPosition(position);
                }
                // Clearing the item ensures the later dismissal sends no status request.
                lastRemovedItem = null;
            }
        });
        undoSb.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                //不是手动undo之后就需要发送请求把该任务标记为完成
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION && lastRemovedItem != null) {
                    updateTaskStatus(lastRemovedItem);
                    lastRemovedItem = null;
                }
            }

            @Override
            public void onShown(Snackbar snackbar) {
                // The pending removal's payload is taken as the TaskListItem that was swiped away.
                if (dataProvider.pendingData != null)
                    lastRemovedItem = ((TaskListItem) dataProvider.pendingData.getPayload());
                if (lastRemovedItem != null)
                    snackbar.setText(lastRemovedItem.title);
            }
        });
        undoSb.show();
    }

    /**
     * 发送请求将任务标记为完成
     *
     * @param item 将完成的任务Item
     */
    private void updateTaskStatus(final TaskListItem item) {
        JSONObject jsonObject = new JSONObject();
        try {
            int action = TaskUtils.getTypeFromFlags((int) item.userPermission);
            if (action == -1) return;
            // The body is a JSON object with the action as a string and the task id.
            jsonObject.put("action", String.valueOf(action));
            jsonObject.put("taskId", item.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String taskStatusUrl = "project/projects/tasks/status";
        PutRequest putRequest = PelvaraRestClient.put(taskStatusUrl);
        putRequest.tag(this)
                .body(jsonObject.toString())
                .execute(new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> voidWbgResponse) {
                        super.onSuccess(voidWbgResponse);
                        // The change is broadcast only when the list was opened from a project
                        // page.
                        if (isFromProjectPage())
                            EventBus.getDefault()
                                    .post(OnTaskChangedEvent.taskStatusEvent("0", "0", String.valueOf(item.id)));
                    }
                });
    }

    /**
     * Mode 7 uses the principal image and title; other modes use the generic ones. The hint text
     * is set but kept hidden.
     */
    protected void updateEmptyView() {
        boolean isPrincipal = mode == 7;
        ImageView emptyImage = ((ImageView) rootView.findViewById(R.id.empty_image));
        emptyImage.setImageResource(isPrincipal ?
                R.drawable.empty_task_principal : R.drawable.empty_task);
        ((TextView) rootView.findViewById(R.id.tv_empty_title))
                .setText(getString(isPrincipal ? R.string.task_list_noundering : R.string.task_list_notask));
        TextView focusTask = rootView.findViewById(R.id.tv_empty_hint);
        focusTask.setVisibility(View.GONE);
        focusTask.setText(R.string.task_list_nocontent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has built the views it uses.
        reloadList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be present; a missing isCompleted key reads as false, meaning the open
        // tab.
        Bundle data = getArguments();
        completed = data.getBoolean("isCompleted");
        mode = data.getInt("mode");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_layout, container, false);
        // Registration here is paired with unregister in onDestroyView, so events reach the
        // fragment only while its views exist.
        EventBus.getDefault().register(this);
        // emptyView must be set before any load, because updateListData toggles it.
        emptyView = rootView.findViewById(R.id.empty_view);
        initViews();
        updateEmptyView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the swipe, touch-guard and wrapper objects detaches them from the list being
        // destroyed. Nulling them makes a repeated call skip them.
        EventBus.getDefault().unregister(this);
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
    }

    /**
     * Only the first matching branch runs, checked in this order: resId, sort, subParams, then
     * type 1. For example, an event carrying both a sort and sub-params applies only the sort.
     */
    public void onEventMainThread(OnTaskListChengeEvent event) {
        if (event.resId != -1) {
            updateEmptyView();
        } else if (event.sort != -1) {
            sortType = event.sort;
            reloadList();
        } else if (event.subParams != null) {
            extraParams = event.subParams;
            reloadList();
        } else {
            if (event.type == 1) {
                reloadList();
            }
        }

    }

    public void onEventMainThread(AssociateStatusEvent event) {
        if (event != null) {
            // Only status 103 from associate status events reloads this list.
            if (event.status == 103) {
                reloadList();
            }
        }
    }


    public void onEventMainThread(OnTaskChangedEvent event) {
        if (event == null) return;
        // Deletion, edits and status changes all reload the first page instead of patching the
        // list.
        if (event.type == OnTaskChangedEvent.TYPE_TASK_DELETED
                || event.type == OnTaskChangedEvent.TYPE_TASK_CHANGE
                || event.type == OnTaskChangedEvent.TYPE_TASK_STATUS) {
            reloadList();
        }
    }

    public void onEventMainThread(OnTaskEditEvent event) {
        if (event == null) return;
        // Type 2 with a detail patches the single matching item without a network reload.
        if (event.type == 2 && event.taskDetail != null) {
            updateTaskItem(event.taskDetail);
        }
    }
}
