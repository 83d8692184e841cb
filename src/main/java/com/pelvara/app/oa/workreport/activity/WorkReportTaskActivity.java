/*
 * Lets the user pick one project task for a work report, review the per-day time entries passed
 * in, and see summed normal and overtime hours plus the task's predicted and approved workload.
 * runActivity packs the project id, an optional preselected task id, the day entries and the ids
 * to exclude into the intent. onCreate reads them, may fetch the preselected task, and fills a
 * SelectDayAdapter. Tapping the task row opens ApprovalSingleListActivity; the chosen task comes
 * back through the EventBus as an OnSimpleIdNameEvent, and OnTimeEvent triggers a recount of
 * totals. The confirm menu item posts an OnTaskEvent with the task and entries, then closes the
 * screen.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.workreport.Model.TaskApprovalModel;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.adapter.SelectDayAdapter;
import com.pelvara.app.oa.workreport.event.OnTaskEvent;
import com.pelvara.app.oa.workreport.event.OnTimeEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择时间 + 选择任务
 */
public class WorkReportTaskActivity extends BaseActivity {

    /**
     * Time of the last accepted confirm tap, in epoch milliseconds; 0 until the first tap, so the
     * first tap always passes the one-second check.
     */
    private long lastClickTime;

    @BindView(R.id.layout_audio_view)
    RecyclerView recycler;

    private SelectDayAdapter adapter;

    @BindView(R.id.simpleDrawee_executive_inputAllText)
    TextView tvTask;
    @BindView(R.id.schedule_time_start_layout)
    LinearLayout layoutTask;
    @BindView(R.id.layout_task_person)
    LinearLayout layoutTaskPerson;
    @BindView(R.id.layout_task_person_line)
    View layoutTaskPerson_line;
    @BindView(R.id.tv_task_person)
    TextView tvTaskPerson;
    @BindView(R.id.tv_normal_time)
    TextView tvNormalTime;
    @BindView(R.id.tv_normal)
    TextView tvNormal;
    @BindView(R.id.tv_over_time)
    TextView tvOverTime;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.tv_progress_normal_time)
    TextView tvProgressNormalTime;
    @BindView(R.id.tv_progress_approval_time)
    TextView tvProgressApprovalTime;

    /**
     * Task currently shown; null until one is loaded or picked, and confirming is refused while it
     * is null.
     */
    private IdName selectedTask;
    /**
     * Ids the caller marks as already used; picking any of them is rejected in onEvent.
     */
    private ArrayList<String> containTaskIds;
    //是否必填
    private boolean required = false;
    private String projectId;

    /**
     * The task id extra is only added when non-empty, which is what the hasExtra check in onCreate
     * relies on.
     */
    public static void runActivity(Context context, String projectId, String taskEvent, ArrayList<WorkTaskTimeEntity> selects, ArrayList<String> containTaskIds, boolean isRequired) {
        Intent intent = new Intent(context, WorkReportTaskActivity.class);
        intent.putExtra("intent_project_id", projectId);
        if (!TextUtils.isEmpty(taskEvent))
            intent.putExtra("intent_task_event", taskEvent);
        intent.putExtra("intent_task_select", selects);
        intent.putExtra("intent_task_containTaskIds", containTaskIds);
        intent.putExtra("intent_required", isRequired);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before anything else lets the onEvent handlers receive the picker's result
        // and time-change events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_work_report_task);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("添加所属任务");
        containTaskIds = (ArrayList<String>) getIntent().getSerializableExtra("intent_task_containTaskIds");
        projectId = getIntent().getStringExtra("intent_project_id");
        required = getIntent().getBooleanExtra("intent_required", false);
        // Only a caller-supplied task id triggers the detail request; otherwise the task row stays
        // empty until the user picks one.
        if (getIntent().hasExtra("intent_task_event")) {
            loadTaskDetail(getIntent().getStringExtra("intent_task_event"));
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectDayAdapter(this);
        recycler.setAdapter(adapter);
        // The caller's entry list goes straight into the adapter, and the totals are computed once
        // from it before any OnTimeEvent arrives.
        List<WorkTaskTimeEntity> selects = (List<WorkTaskTimeEntity>) getIntent().getSerializableExtra("intent_task_select");
        adapter.updateData(selects, true);
        updateTimeTotals();
    }


    /**
     * Fetches the task by id and turns it into an IdName of id, title, creator's full name and
     * predicted workload, then fills the task views; on error only a toast is shown and
     * selectedTask stays null.
     */
    private void loadTaskDetail(String taskId) {
        PelvaraRestClient.get(String.format("api/project/projects/tasks/%s", taskId))
                .execute(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
                    @Override
                    public void onSuccess(final WbgResponse<TaskDetail> response) {
                        TaskDetail detail = response.data;
                        selectedTask = new IdName(detail.id, detail.title, detail.createdByIdInfo.fullname, detail.predictWorkload);
                        bindTaskViews();
                        dismissDialog();
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        App.showToast(message);
                        dismissDialog();
                    }
                });
    }


    @OnClick({R.id.schedule_time_start_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.schedule_time_start_layout:
                // The current task id is passed so the picker can mark it; "taskSelect" is the
                // type that onEvent later matches.
                ApprovalSingleListActivity.runActivity(this, "taskSelect", projectId, selectedTask == null ? null : selectedTask.getId());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_menu_text);
        item.setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.squarecamera__menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_text:
                // Debounce: with a previous tap at 10,000 ms, a tap at 10,600 ms is refused with a
                // toast, while one at 11,200 ms passes. The stamp is updated before validation, so
                // a tap that fails validation also blocks the next second.
                long currenTime = Calendar.getInstance().getTimeInMillis();
                if (currenTime - this.lastClickTime > 1000L) {
                    this.lastClickTime = currenTime;
                    if (selectedTask == null) {
                        App.showToast("请选择任务");
                    } else {
                        boolean isEmpty = false;
                        List<WorkTaskTimeEntity> list = adapter.getEntities();
                        // Content is only checked when the caller asked for it; otherwise entries
                        // with empty work content go through.
                        if (required) {
                            // 做非空验证
                            for (WorkTaskTimeEntity timeEntity : list) {
                                // isEmpty latches to true once any entry has empty content; later
                                // non-empty entries cannot reset it.
                                isEmpty = TextUtils.isEmpty(timeEntity.getWorkContent()) ? true : isEmpty;
                            }
                        }
                        if (isEmpty) {
                            App.showToast("工作内容不能为空");
                        } else {
                            // The result goes back to the caller only through the EventBus, not
                            // through an activity result.
                            EventBus.getDefault().post(new OnTaskEvent(selectedTask, adapter.getEntities()));
                            finish();
                        }
                    }
                } else {
                    App.showToast("请勿重复操作");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取任务
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        // A pick without an id only shows the prompt and leaves the current task unchanged.
        if (event.id == null) {
            App.showToast("请选择任务");
        } else if ("taskSelect".equals(event.type)) {
            // Re-picking the task already shown does nothing, so the views and the
            // approved-workload request are not repeated.
            if (selectedTask == null
                    || !TextUtils.equals(selectedTask.getId(), event.id)) {
                if (containTaskIds.contains(event.id)) {
                    App.showToast("此任务已经被选择过了");
                } else {
                    selectedTask = new IdName(event.id, event.name, event.createdByIdInfo.fullname, event.predictWorkload);
                    bindTaskViews();
                }
            }
        }
    }

    /**
     * Shows the task name, creator and predicted hours, reveals the person row, then starts the
     * approved-workload request.
     */
    private void bindTaskViews() {
        tvTask.setText(selectedTask.getName());
        tvTaskPerson.setText(selectedTask.getUserName());
        layoutTaskPerson.setVisibility(View.VISIBLE);
        layoutTaskPerson_line.setVisibility(View.VISIBLE);
        tvProgressNormalTime.setText(selectedTask.getPredictWorkload() + "小时");
        // Reset to zero before the request so a previous task's value is not left showing; it
        // stays at zero if the reply has no data.
        tvProgressApprovalTime.setText("0小时");
        loadApprovalWorkload(selectedTask.getId());
    }

    private void loadApprovalWorkload(String taskId) {
        // The request body has the shape {"taskId":[id]}, an array holding the one task id.
        JsonArray arr = new JsonArray();
        arr.add(taskId);
        JsonObject obj = new JsonObject();
        obj.add("taskId", arr);
        PelvaraRestClient.post("workHours/approvalWorkload")
                .tag(this)
                .body(obj.toString())
                .execute(new WbgResponseCallback<WbgResponse<List<TaskApprovalModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<TaskApprovalModel>> response) {
                        super.onSuccess(response);
                        if (response.data != null && !response.data.isEmpty()) {
                            // Only the first returned item is used; a value of "3" parses to 3.0
                            // and shows as "3.0小时" because the double is concatenated as is.
                            double time = Double.parseDouble(response.data.get(0).getApprovalWorkload());
                            tvProgressApprovalTime.setText(time + "小时");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String message) {
                        super.onError(errorCode, message);
                    }
                });
    }

    /**
     * The event's contents are not read; any time change recomputes the totals from the adapter's
     * entries.
     */
    public void onEvent(OnTimeEvent event) {
        updateTimeTotals();
    }

    /**
     * Sums each entry's normal and overtime hours and shows both through keepTwoDecimalPlaces; for
     * entries of 7.5 and 8 normal hours and 1 and 0.25 overtime, the sums are 15.5 and 1.25. An
     * empty list gives two zero sums.
     */
    private void updateTimeTotals() {
        double normalTimeSum = 0;
        double overTimeSum = 0;
        List<WorkTaskTimeEntity> list = adapter.getEntities();
        WorkTaskTimeEntity timeEntity;
        for (int i = 0; i < list.size(); i++) {
            timeEntity = list.get(i);
            normalTimeSum += timeEntity.getNormalDou();
            overTimeSum += timeEntity.getOverTimeDou();
        }
        tvNormalTime.setText(StringUtils.keepTwoDecimalPlaces(normalTimeSum));
        tvOverTime.setText(StringUtils.keepTwoDecimalPlaces(overTimeSum));
    }
}
