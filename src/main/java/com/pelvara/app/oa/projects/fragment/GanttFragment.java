/*
 * Shows a project's tasks as a Gantt table built from two independent requests, one for the
 * project's time range and one for every task board. Each callback stores its result and sets its
 * loaded flag, and refreshView draws only once both flags are true. It then toggles between the
 * table and an empty view and scrolls so today sits mid-screen. The adapter shares the taskDetails
 * list, so clearing and refilling that list before notifyDataSetChanged updates the table in
 * place. Any OnTaskChangedEvent reloads both requests, and setScale switches the column unit.
 */
package com.pelvara.app.oa.projects.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pelvara.app.oa.projects.adapter.GanttTableAdapter;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.model.ProjectTimeModel;
import com.pelvara.app.oa.projects.model.TaskBoardModel;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.table.TableFixHeaders;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 甘特图
 */
public class GanttFragment extends BaseFragment {

    @BindView(R.id.gantt_chart)
    TableFixHeaders ganttChart;
    private View rootView;
    @BindView(R.id.empty_view)
    View emptyView;

    /**
     * Same instance handed to the adapter in initTable; mutate it in place and never replace it,
     * or the adapter keeps showing the old list.
     */
    private List<TaskDetail> taskDetails = new ArrayList<>();

    private GanttTableAdapter adapter;
    private ProjectTimeModel timeModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, the adapter and the loading dialog; the cast throws if the host is not
        // an Activity.
        this.activity = (Activity) context;
    }

    private Activity activity;
    private ProjectCalendarParams params;

    /**
     * Reacts to every task event regardless of its type or project id by reloading both the time
     * range and the task list.
     */
    public void onEvent(OnTaskChangedEvent event) {
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the inflated view when the fragment's view is recreated, so binding, bus
        // registration and the first load happen once per instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_project_gantt, container, false);
        ButterKnife.bind(this, rootView);
        // Pairs with the unregister in onDestroy; because of the early return above, registration
        // happens only once.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // The arguments must be set; if they hold no ProjectCalendarParams under "params", params
        // is null and loadData does nothing.
        params = (ProjectCalendarParams) bundle.getSerializable("params");
        initTable();
        loadData();
        return rootView;
    }

    /**
     * Call this only after onCreateView, because adapter is created in initTable. The stored range
     * is reapplied after the type change; before the time model arrives, only the type changes.
     */
    public void setScale(int scale) {
        this.scale = scale;
        adapter.setType(scale);
        if (timeModel != null) {
            adapter.setRange(timeModel.earliestDate, timeModel.latestDate);
        }
        refreshView();
    }

    /**
     * Both flags start false and are never reset, so after the first full load any later reload
     * redraws as soon as either response returns.
     */
    private boolean timeModelLoaded = false;
    private boolean taskListLoaded = false;

    private void loadTimeModel(long projectId) {
        GetRequest request = PelvaraRestClient.get("project/projects/tasks/gantt");
        request.param("project_id", String.valueOf(projectId));
        request.tag(this);
        request.execute(new WbgResponseCallback<WbgResponse<ProjectTimeModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectTimeModel> response) {
                timeModel = response.data;
                // A missing body becomes a fresh model, and fillDefaultDates then fills any date
                // still at 0.
                if (timeModel == null) {
                    timeModel = new ProjectTimeModel();
                }
                fillDefaultDates(timeModel);
                adapter.setRange(timeModel.earliestDate, timeModel.latestDate);
                timeModelLoaded = true;
                refreshView();
            }

            @Override
            public void onError(String code, String message) {
                // If the first load fails, timeModelLoaded stays false and refreshView draws
                // nothing until a later load succeeds.
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Flattens all boards into one list and keeps a task only when it has a start date or a due
     * date. For example, a task with only dueDate is kept and one with neither is dropped. Null or
     * empty input yields an empty list.
     */
    private List<TaskDetail> filterTasks(List<TaskBoardModel> models) {
        List<TaskDetail> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(models)) {
            for (TaskBoardModel model : models) {
                List<TaskDetail> details = model.getData();
                if (!CollectionUtils.isEmpty(details)) {
                    for (TaskDetail detail : details) {
                        if (!TextUtils.isEmpty(detail.startDate) || !TextUtils.isEmpty(detail.dueDate)) {
                            list.add(detail);
                        }
                    }
                }
            }
        }
        return list;
    }

    private void loadTasks(long projectId) {
        // Only the task request shows the loading dialog; the time-range request runs without one.
        showLoading();
        PelvaraRestClient.get(ProjectNetHelper.allTasksUrl(projectId)).execute(new WbgResponseCallback<WbgResponse<ArrayList<TaskBoardModel>>>() {
            @Override
            public void onSuccess(WbgResponse<ArrayList<TaskBoardModel>> response) {
                dismissLoading();
                // Cleared and refilled in place because the adapter holds this same list.
                taskDetails.clear();
                taskDetails.addAll(filterTasks(response.data));
                taskListLoaded = true;
                refreshView();
            }

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The two requests run in parallel and may finish in either order; refreshView waits for both.
     */
    private void loadData() {
        if (params != null) {
            loadTimeModel(params.projectId);
            loadTasks(params.projectId);
        }
    }

    private void initTable() {

        // The range arguments are 0 here; loadTimeModel later supplies the real range through
        // setRange.
        adapter = new GanttTableAdapter(activity, 0, 0, taskDetails);
        ganttChart.setAdapter(adapter);

        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_task);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无数据");
        emptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
    }

    private void refreshView() {
        if (!timeModelLoaded || !taskListLoaded) {
            return;
        }
        // An empty filtered list shows the empty view even when the time range loaded.
        if (CollectionUtils.isEmpty(taskDetails)) {
            ganttChart.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            ganttChart.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            scrollToToday();
        }
    }

    /**
     * Does nothing unless today lies strictly inside the adapter's range. Otherwise it converts
     * elapsed days into columns for the current scale and subtracts half the screen width.
     */
    private void scrollToToday() {
        long startMillis = adapter.getStartTime();
        long endMillis = adapter.getEndTime();
        long todayMillis = System.currentTimeMillis();
        if (todayMillis > startMillis && todayMillis < endMillis) {
            // 一天的毫秒数
            float dayMillis = 1000 * 60 * 60 * 24;
            // If the range starts 10 days before now, days is 10.0. At scale 1 that is 10/7 ≈ 1.43
            // columns, so the offset is 1.43 × COLUMN_WIDTH minus half the screen width.
            float days = (todayMillis - startMillis) / dayMillis;
            float scrollTo = .0f;
            // 让今天位于屏幕中间；scale 0 按天，1 按周，2 按月
            if (scale == 0) {
                scrollTo = days * GanttTableAdapter.COLUMN_WIDTH - Utils.getScreenWidth() / 2;
            } else if (scale == 1) {
                scrollTo = (days / 7) * GanttTableAdapter.COLUMN_WIDTH - Utils.getScreenWidth() / 2;
            } else if (scale == 2) {
                // Months are counted as 30 days, so the position drifts from calendar month
                // boundaries.
                scrollTo = (days / 30) * GanttTableAdapter.COLUMN_WIDTH - Utils.getScreenWidth() / 2;
            }
            // An unrecognised scale leaves scrollTo at 0, the left edge. Near the range start the
            // value can be negative, and the cast truncates toward zero.
            ganttChart.scrollTo((int) scrollTo, 0);
        }
    }

    // 如果没有设置起始日期或者结束日期，则默认前后180天为起始日期
    private void fillDefaultDates(ProjectTimeModel model) {
        // Zero means unset. If only earliestDate is 0, it becomes latestDate minus 180 days; if
        // only latestDate is 0, it becomes earliestDate plus 180 days; a non-zero pair is left
        // unchanged. The 1000L keeps the product in long arithmetic.
        if (model.earliestDate == 0 && model.latestDate == 0) {
            model.earliestDate = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 180;
            model.latestDate = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 180;
        } else if (model.earliestDate == 0) {
            model.earliestDate = model.latestDate - 1000L * 60 * 60 * 24 * 180;
        } else if (model.latestDate == 0) {
            model.latestDate = model.earliestDate + 1000L * 60 * 60 * 24 * 180;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Shows the dialog only when the host is a BaseActivity; with any other host, loading shows no
     * dialog.
     */
    private void showLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog();
        }
    }

    private void dismissLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    /**
     * Starts at 0, is written only by setScale, and is the same value passed to the adapter's
     * setType.
     */
    private int scale;
}
