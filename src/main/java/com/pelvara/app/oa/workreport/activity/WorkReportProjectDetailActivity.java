/*
 * Shows one work project passed as the serializable extra "work_project": the project name as the
 * title, the normal and overtime totals, and its tasks in a RecyclerView. Tapping a task opens
 * WorkReportTaskDetailActivity with that task's id, name and time entries. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, and its DayInfo handler is empty.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.workreport.Model.report.WorkProjectEntity;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskEntity;
import com.pelvara.app.oa.workreport.adapter.SelectTaskAdapter;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WorkReportProjectDetailActivity extends BaseActivity {

    @BindView(R.id.custom_title)
    TextView tvTotal;
    @BindView(R.id.tv_combined_results)
    TextView tvNormalTime;
    @BindView(R.id.btn_send_code)
    TextView tvNormal;
    @BindView(R.id.tabMode)
    View center;
    @BindView(R.id.tv_error_hint)
    TextView tvOverTime;
    @BindView(R.id.mTvTotal)
    TextView tvOver;
    @BindView(R.id.layout_audio_view)
    RecyclerView recycler;

    private SelectTaskAdapter taskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout binding and initRecycler must come before loadProject, because loadProject fills
        // taskAdapter and the bound TextViews.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_work_project_detail);
        ButterKnife.bind(this);
        initToolbar();
        initRecycler();
        loadProject();
    }

    private void initRecycler() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new SelectTaskAdapter(this);
        recycler.setAdapter(taskAdapter);
        taskAdapter.setOnItemClickListener(new SelectTaskAdapter.OnClickListener() {

            @Override
            public void onItemClick(WorkTaskEntity workTask, int position) {
                // The raw ArrayList cast requires getWorkTaskTimes to return an ArrayList at
                // runtime, or the tap throws ClassCastException.
                WorkReportTaskDetailActivity.runActivity(WorkReportProjectDetailActivity.this,new IdName(workTask.getId(),workTask.getName()),
                        (ArrayList)workTask.getWorkTaskTimes());
            }
        });
    }

    /**
     * Without the "work_project" extra it returns early, leaving the default title and an empty
     * list.
     */
    protected void loadProject() {
        WorkProjectEntity project = (WorkProjectEntity) getIntent().getSerializableExtra("work_project");
        if (project == null) {
            return;
        }
        setTitle(project.getName());
        taskAdapter.updateData(project.getWorkTask(), true);
        tvNormalTime.setText(project.getNormalTotal());
        tvOverTime.setText(project.getOverTimeTotal());
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so EventBus drops its reference to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The entity goes in as a Serializable extra, and loadProject reads it back with
     * getSerializableExtra under the same "work_project" key.
     */
    public static void navApprovalDetailActivity(Context context, WorkProjectEntity workProject) {
        Intent intent = new Intent(context, WorkReportProjectDetailActivity.class);
        intent.putExtra("work_project", workProject);
        context.startActivity(intent);
    }

    /**
     * Gives EventBus a DayInfo handler, and since the body is empty, DayInfo events posted while
     * registered have no effect here.
     */
    public void onEvent(DayInfo dayInfo) {
    }

}
