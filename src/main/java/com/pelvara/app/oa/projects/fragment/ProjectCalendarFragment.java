/*
 * Shows a project's tasks on a calendar whose data lives in the shared ProjectCalendarDataUtil
 * singleton. The fragment registers as that singleton's callback, asks it for dates, and answers
 * the calendar view's per-day queries from it. When a load completes, the singleton calls call,
 * which hides the progress dialog and redraws the view. A filter popup lets the user pick boards
 * and principals on other screens; the picks arrive in onActivityResult, and onOk refreshes with
 * the chosen ids. Task events for the same project trigger a reload.
 */
package com.pelvara.app.oa.projects.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.dialog.ProjectCalendarPop;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.app.oa.projects.utils.ProjectCalendarDataUtil;
import com.pelvara.app.oa.projects.utils.ProjectInvokeHelper;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.ProjectCalendarView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.impl.OnEveryDayClickListener;
import com.pelvara.design.widget.calendar.layer.CalendarLayer;
import com.pelvara.design.widget.calendar.layer.ListLayer;
import com.pelvara.design.widget.calendar.layer.TaskItemLayer;
import com.pelvara.design.widget.calendar.model.TaskModel;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * 项目日历模块
 */

public class ProjectCalendarFragment extends BaseFragment implements ListLayer.OnItemClickListener,
        ProjectCalendarView.OnRefreshDataListener, ProjectCalendarView.OnGetDataListener, Callback {
    private Activity activity;

    @BindView(R.id.calendar_view)
    ProjectCalendarView mCalendarView;
    @BindView(R.id.cover_layout)
    View coverLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    private View rootView;

    private ProjectCalendarParams params;
    private ProjectCalendarPop calendarPop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the existing view when the view is recreated, so listeners, the singleton
        // callback and the first request are set up once per instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_project_calendar, container, false);
        ButterKnife.bind(this, rootView);
        mCalendarView.setOnItemClickListener(this);
        mCalendarView.setOnRefreshDataListener(this);
        mCalendarView.setOnGetDataListener(this);
        mCalendarView.setDefaultImg(R.drawable.empty_task);
        mCalendarView.setDefaultDesc("暂无任务~");
        // Through this registration, each singleton completion reaches call below, which closes
        // the dialog and redraws.
        ProjectCalendarDataUtil.getInstance().setCallback(this);
        mCalendarView.setOnEveryDayClickListener(new OnEveryDayClickListener() {
            @Override
            public void onEveryDayClick(CalendarInfo calendarInfo) {

                ProjectCalendarDataUtil.getInstance().loadIfAbsent(
                        calendarInfo.getYear(),
                        calendarInfo.getMonth(),
                        calendarInfo.getDay());
            }
        });
        // initViews must run before loadCalendarData because it reads params from the arguments;
        // in the other order, the first request would use project id "0" and empty filters.
        initViews();
        //加载数据
        loadCalendarData();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so it pairs with the unregister in
        // onDestroy even when the view is reused.
        EventBus.getDefault().register(this);
    }

    /**
     * Handles only TYPE_TASK_CHANGE and TYPE_TASK_CREATE, and only when the event's projectId
     * string equals the numeric projectId as text; for example, "42" matches 42. Deleted, status
     * and subtask events are ignored.
     */
    public void onEventMainThread(OnTaskChangedEvent event) {
        if(isParamsMissing())return;
        if (event != null) {
            String projectId = event.projectId;
            if (event.type == OnTaskChangedEvent.TYPE_TASK_CHANGE) {
                if (TextUtils.equals(projectId, String.valueOf(params.projectId))) {
                    ProjectCalendarDataUtil.getInstance().reload();
                }
            } else if (event.type == OnTaskChangedEvent.TYPE_TASK_CREATE) {
                if (params != null && event.projectId.equals(String.valueOf(params.projectId))) {
                    ProjectCalendarDataUtil.getInstance().reload();
                }
            }
        }
    }

    private boolean isParamsMissing(){
        return params == null;
    }

    @Override
    public void onDestroy() {
        ProjectCalendarDataUtil.getInstance().release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        Bundle extras = getArguments();
        // Read with get under "params". A missing entry leaves params null, and every later use of
        // params in this class checks for that first.
        params = (ProjectCalendarParams) extras.get("params");


        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(!isParamsMissing()){
                    // The new task gets the singleton's current time in milliseconds.
                    params.createTask(activity, ProjectCalendarDataUtil.getInstance().getCurrentMillis());
                }

            }
        });
        if(!isParamsMissing()){
            // The button shows only when the project has a task board and the user's permission
            // allows creating tasks; with no params it keeps its layout visibility.
            fab.setVisibility(params.hasTaskBoard && ProjectUtils.canCreateTask(params.userPermission) ? View.VISIBLE : View.GONE);
        }


        // Built once per view creation. Dismissing the popup hides the cover layout that showPopup
        // made visible.
        calendarPop = new ProjectCalendarPop(activity);
        calendarPop.setListener(popSelectedListener);
        calendarPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coverLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * set property callback
     * 属性设置回调
     */
    private ProjectCalendarPop.OnPopSelectedClickListener popSelectedListener = new ProjectCalendarPop.OnPopSelectedClickListener() {
        /**
         * reset
         * 重置
         */
        @Override
        public void onReset() {
            // Calls params.reset without requesting any data; the calendar reloads only on onOk.
            if(!isParamsMissing()){
                params.reset();
            }
        }

        @Override
        public void onOk() {
            // The dialog opened here closes in call when the singleton reports completion. Missing
            // params send empty board and principal strings.
            showProgress();
            ProjectCalendarDataUtil.getInstance().refresh(isParamsMissing() ? "" : params.getBoardIdStr(),!isParamsMissing() ?
                    params.getPricinalIdStr() : "");
        }

        @Override
        public void onPrincipalClick() {
            // Both checks must pass; without params, no selection screen opens.
            if(!isParamsMissing() && com.pelvara.lib.sdk.utils.StringUtils.isClickAllowed())
            params.startSelectPricinal(activity);
        }

        @Override
        public void onBoardClick() {
            if(!isParamsMissing() && com.pelvara.lib.sdk.utils.StringUtils.isClickAllowed())
            params.startSelectBoard(activity);

        }
    };

    private void loadCalendarData() {
        Calendar cal = Calendar.getInstance();
        // Requests today's date. Calendar.MONTH is zero-based, so January is passed as 0. Without
        // params, the project id is "0" and both filters are empty.
        ProjectCalendarDataUtil.getInstance().requestCalendar(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                isParamsMissing() ? "0" : String.valueOf(params.projectId),
                isParamsMissing() ? "" : params.getBoardIdStr(),
                !isParamsMissing() ? params.getPricinalIdStr() : "");
    }

    @Override
    public List<TaskModel> getTasks(int itemPosition, int day, int roolNum) {
        return ProjectCalendarDataUtil.getInstance().getDayTasks(itemPosition, day, roolNum);
    }

    @Override
    public void onItemClick(ListLayer layer, int pos, CalendarLayer data) {
        // The cast requires the clicked layer to be a TaskItemLayer. A task opens by its id as
        // text, and a null model is ignored.
        if(StringUtils.isClickAllowed()){
            TaskItemLayer taskLayer = (TaskItemLayer) data;
            TaskModel taskModel = taskLayer.getData();
            if (taskModel != null) {
                ProjectInvokeHelper.openTaskDetail(activity, String.valueOf(taskModel.id));
            }
        }
    }

    @Override
    public void onDataRefresh(int i, int i1, int i2) {
        showProgress();
        ProjectCalendarDataUtil.getInstance().requestCalendar(i, i1, i2,
                isParamsMissing() ? "0" : String.valueOf(params.projectId), isParamsMissing() ? "": params.getBoardIdStr(), isParamsMissing() ? "" : params.getPricinalIdStr());
    }

    @Override
    public void call(Object o) {
        dismissLoading();
        mCalendarView.refreshUI();
    }

    private void showProgress(){
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).showDialog();
        }
    }

    private void dismissLoading(){
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).dismissDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Selections arrive as a list under "muti_select_data_key". Code 1 stores boards and code
        // 2 stores principals, and each updates the popup's label. Other codes, a null intent or a
        // missing list change nothing, and no data is requested until onOk.
        if (data != null) {
            if(isParamsMissing())return;
            List list = (List) data.getSerializableExtra("muti_select_data_key");
            if (list != null) {
                if (requestCode == 1) {//选择了任务面板(板块)
                    params.boardList = list;
                    calendarPop.setBoardText(params.buildBoard());
                } else if (requestCode == 2) {//选择了负责人
                    params.principalList = list;
                    calendarPop.setPrincipalText(params.buildPrincipalStr());
                }
            }
        }
    }

    /**
     * 显示popwin
     *
     * @param view
     */
    public void showPopup(View view) {
        // Call this only after onCreateView, because calendarPop is built in initViews.
        calendarPop.showAsDropDown(view);
        coverLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not an Activity.
        this.activity = (Activity) context;
    }
}
