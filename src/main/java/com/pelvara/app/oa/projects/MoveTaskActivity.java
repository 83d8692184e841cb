package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves all tasks of one board (projectId and taskBoardId from the intent) to a board picked in
 * TaskSelectProjectActivity, the batch counterpart of CopyTaskActivity.
 */
public class MoveTaskActivity extends BaseActivity {

    public static void startActionBatch(Context context, String projectId, String boardId) {
        Intent intent = new Intent(context, MoveTaskActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("taskBoardId", boardId);
        context.startActivity(intent);
    }

    private TextView selectProject;
    private TextView selectProjectBoard;
    private SelectProjectModel selectedProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_task);
        initToolbar();
        setTitle("移动任务");
        selectProject = findViewById(R.id.select_project);
        selectProjectBoard = findViewById(R.id.select_project_board);
        // The chosen project arrives through onEventMainThread(SelectProjectModel).
        EventBus.getDefault().register(this);
        findViewById(R.id.select_project_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TaskSelectProjectActivity.actionStart(MoveTaskActivity.this, selectedProject);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(SelectProjectModel model) {
        if (model != null) {
            selectedProject = model;
            selectProject.setText(model.title);
            if (model.board != null) {
                selectProjectBoard.setText(model.board.title);
                selectProjectBoard.setVisibility(View.VISIBLE);
            } else {
                selectProjectBoard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem action = menu.findItem(R.id.action_create);
        action.setIcon(0);
        action.setTitle("移动到");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            submitBatchMove();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * projectId and destinationBoardId name the target, taskBoardId and id the source board, the
     * same body as the batch copy.
     */
    private void submitBatchMove() {
        if (selectedProject == null || selectedProject.board == null) {
            Toast.makeText(this, "请选择目标项目和任务板", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("projectId", selectedProject.id);
            body.put("destinationBoardId", Long.valueOf(selectedProject.board.id));
            body.put("taskBoardId", getIntent().getStringExtra("taskBoardId"));
            body.put("id", getIntent().getStringExtra("projectId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.putResult(this, "project/projects/tasks/batch/move", null, body.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String message, JSONObject result, JSONArray dataArray, String code) {
                dismissDialog();
                if (result != null) {
                    Toast.makeText(MoveTaskActivity.this, "移动成功!", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                    finish();
                }
            }
        });
    }
}
