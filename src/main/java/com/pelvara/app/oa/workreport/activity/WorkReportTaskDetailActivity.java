/*
 * Shows a read-only view of one task's per-day time entries, titled with the task name.
 * runActivity passes the task and the entry list as intent extras; onCreate reads the task for the
 * title and initRecyclerView hands the entries to a SelectDayAdapter.
 */
package com.pelvara.app.oa.workreport.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.IdName;
import com.pelvara.app.oa.workreport.Model.report.WorkTaskTimeEntity;
import com.pelvara.app.oa.workreport.adapter.SelectDayAdapter;
import com.pelvara.design.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WorkReportTaskDetailActivity extends BaseActivity {

    @BindView(R.id.layout_audio_view)
    RecyclerView recycler;

    private SelectDayAdapter adapter;

    @BindView(R.id.relative_progress)
    RelativeLayout relativeProgress;

    @BindView(R.id.tv_progress_normal_time)
    TextView tvProgressNormalTime;

    private IdName task;

    /**
     * Both values are sent as intent extras, so they must be serializable to survive the intent.
     */
    public static void runActivity(Context context, IdName id, ArrayList<WorkTaskTimeEntity> timeList) {
        Intent intent = new Intent(context, WorkReportTaskDetailActivity.class);
        intent.putExtra("intent_task_event", id);
        intent.putExtra("intent_task_select", timeList);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report_task_detail);
        ButterKnife.bind(this);
        initToolbar();
        // When no task was passed the toolbar keeps its default title, and the list is still
        // filled.
        task = (IdName) getIntent().getSerializableExtra("intent_task_event");
        if (task != null) {
            setTitle(task.getName());
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // Built with the two-argument constructor, unlike the one-argument form
        // WorkReportTaskActivity uses for its editable list.
        adapter = new SelectDayAdapter(this, 1);
        recycler.setAdapter(adapter);
        List<WorkTaskTimeEntity> selects = (List<WorkTaskTimeEntity>) getIntent().getSerializableExtra("intent_task_select");
        adapter.updateData(selects, true);
    }
}
