/*
 * Lets the user copy either one task or all tasks of a board into a project and board chosen on
 * another screen. The chosen target arrives later as a SelectProjectModel over the EventBus and is
 * kept in selectedProject. The menu's copy action then builds a JSON body from that selection plus
 * the Intent extras and sends it through PelvaraRestClient. A successful response closes the
 * screen and posts OnTaskListChengeEvent(1) so task lists can refresh. A null result only
 * dismisses the progress dialog and leaves the screen open for another try.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.event.OnTaskListChengeEvent;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyTaskActivity extends BaseActivity {

    /**
     * Single-task entry: only taskId is set, so batchMode stays false and the menu action runs
     * submitCopy.
     */
    public static void startAction(Context context, String taskId){
        Intent intent = new Intent(context, CopyTaskActivity.class);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    /**
     * Batch entry: the batch flag switches the menu action to submitBatchCopy, which reads
     * projectId and taskBoardId back from these extras instead of a task id.
     */
    public static void startActionBatch(Context context, String projectId, String boardId){
        Intent intent = new Intent(context, CopyTaskActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("taskBoardId", boardId);
        intent.putExtra("batch", true);
        context.startActivity(intent);
    }

    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.select_project_board)
    TextView selectProjectBoard;
    @BindView(R.id.select_project)
    TextView selectProject;
    private boolean batchMode;
    private SelectProjectModel selectedProject;

    /**
     * Passes the current selection, which may still be null, to the picker; its answer comes back
     * through onEventMainThread.
     */
    private OnSingleClickListener selectProjectClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            TaskSelectProjectActivity.actionStart(CopyTaskActivity.this, selectedProject);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_task);
        ButterKnife.bind(this);
        initToolbar();
        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy. The chosen project is received
        // by onEventMainThread(SelectProjectModel).
        EventBus.getDefault().register(this);
        findViewById(R.id.select_project_layout).setOnClickListener(selectProjectClickListener);
        batchMode = getIntent().getBooleanExtra("batch", false);
        // The name field is hidden in batch mode because submitBatchCopy never reads it.
        if(batchMode) {
            et_name.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the task list menu, clearing the icon of its create item and retitling it. That
        // item becomes the copy button handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        MenuItem actionCopy = menu.findItem(R.id.action_create);
        actionCopy.setIcon(0);
        actionCopy.setTitle(getString(R.string.folder_actionsheet_copyto));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Null models are ignored, so an existing selection survives. The board label is shown only
     * when the model carries a board; otherwise it is emptied and hidden so a board from an
     * earlier pick does not linger.
     */
    public void onEventMainThread(SelectProjectModel model){
        if(model!=null) {
            selectedProject=model;
            selectProject.setText(model.title);
            if (hasSelectedBoard()) {
                selectProjectBoard.setText(selectedProject.board.title);
                selectProjectBoard.setVisibility(View.VISIBLE);
            } else {
                selectProjectBoard.setText("");
                selectProjectBoard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            if (batchMode) {
                submitBatchCopy();
            } else {
                submitCopy();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a selected project, the body holds only the source board and project ids. A
     * selection with no board puts null for destinationBoardId, and JSONObject treats a null put
     * as removing the key, so the field is left out.
     */
    private void submitBatchCopy(){
        JSONObject body=new JSONObject();
        try {
            if (selectedProject != null) {
                body.put("projectId", selectedProject.id);
                body.put("destinationBoardId", selectedProject.board != null ? Long.valueOf(selectedProject.board.id) : null);
            }
            body.put("taskBoardId", getIntent().getStringExtra("taskBoardId"));
            // The source project id travels under the key id, while the destination project goes
            // under projectId.
            body.put("id", getIntent().getStringExtra("projectId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.putResult(this, "project/projects/tasks/batch/copy", null, body.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String code, JSONObject result, JSONArray dataArray, String message) {
                dismissDialog();
                // A null result counts as failure: the dialog closes but the screen stays open,
                // and no message is shown here.
                if(result!=null){
                    Toast.makeText(CopyTaskActivity.this,"复制成功!",Toast.LENGTH_SHORT).show();
                    Utils.hideSoftInput(CopyTaskActivity.this);
                    EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                    finish();
                }
            }
        });
    }

    /**
     * Requires a non-blank trimmed name. On blank input a toast is shown and nothing is sent.
     */
    private void submitCopy(){
        if(TextUtils.isEmpty(et_name.getText().toString().trim())){
            Toast.makeText(this,"任务名称不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts the board request without waiting for it, so the copy request below is sent
        // whatever that call returns.
        updateBoard();
        JSONObject body=new JSONObject();
        try {
            if (selectedProject != null) {
                // Unlike the batch body, the destination project goes under id and the board under
                // taskBoardId, with the source task sent as sourceId.
                body.put("id", selectedProject.id);
                body.put("taskBoardId", selectedProject.board != null ? Long.valueOf(selectedProject.board.id):null);
            }
            body.put("title", et_name.getText().toString().trim());
            body.put("sourceId",getIntent().getStringExtra("taskId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        PelvaraRestClient.postResult(this, "project/projects/tasks/copy",null,body.toString(),new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String code, JSONObject result, JSONArray dataArray, String message) {
                dismissDialog();
                if(result!=null){
                    Toast.makeText(CopyTaskActivity.this,"复制成功!",Toast.LENGTH_SHORT).show();
                    Utils.hideSoftInput(CopyTaskActivity.this);
                    EventBus.getDefault().post(new OnTaskListChengeEvent(1));
                    finish();
                }
            }
        });
    }

    private boolean hasSelectedBoard(){
        return selectedProject != null && selectedProject.board != null;
    }

    /**
     * Does nothing unless both a project and a board are chosen, and the response is ignored. Both
     * ids are converted with String.valueOf before being put.
     */
    private void updateBoard(){
        if ( !hasSelectedBoard()) {
            return;
        }
        JSONObject body=new JSONObject();
        try {
            body.put("projectId", String.valueOf(selectedProject.id));
            body.put("taskBoardId", String.valueOf(selectedProject.board.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postResult(this, "project/projects/action/board",
                null, body.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String code, JSONObject result, JSONArray dataArray, String message) {
            }
        });
    }
}
