/*
 * Edits a task's title and content. onCreate reads the task id and the TaskDetail from the intent
 * and prefills the fields. save sends an EditTaskApi with the new text and the task's other values
 * taken from the TaskDetail. Scope ids are split into users and groups by looking each one up in
 * the local user store. On success it broadcasts the task action, returns RESULT_OK and finishes;
 * on failure it shows the server's message and stays open.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.model.TaskDetail;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.EditTaskApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits the title and content of a task opened from TaskDetailActivity ("taskId" and the task as
 * "taskDetailInfo"); executors, people informed, deadline, pictures and receipt setting are sent
 * back unchanged. Returns RESULT_OK after saving.
 */
public class TaskEditActivity extends BaseActivity implements View.OnClickListener {

    private String taskId;
    private TaskDetail detail;
    private EditText titleEdit;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_edit);
        taskId = getIntent().getStringExtra("taskId");
        // detail is null when the extra is missing; the fields then stay empty and save only
        // closes the screen.
        detail = (TaskDetail) getIntent().getSerializableExtra("taskDetailInfo");

        ((TextView) findViewById(R.id.sub_bar_title)).setText(R.string.task_title);
        TextView cancel = findViewById(R.id.sub_bar_left_btn);
        cancel.setText("取消");
        cancel.setOnClickListener(this);
        TextView save = findViewById(R.id.subbar_right_btn);
        save.setText(R.string.save);
        save.setOnClickListener(this);
        titleEdit = findViewById(R.id.task_title_edit);
        contentEdit = findViewById(R.id.task_content_edit);
        if (detail != null) {
            titleEdit.setText(detail.title);
            contentEdit.setText(detail.content);
            // Puts the cursor after the prefilled title.
            titleEdit.setSelection(titleEdit.getText().length());
        }
        enableHideKeyboardOnTouch();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sub_bar_left_btn) {
            finish();
        } else if (id == R.id.subbar_right_btn) {
            save();
        }
    }

    private void save() {
        String title = titleEdit.getText().toString().trim();
        // The title is trimmed before the check, so a title made only of spaces is refused; the
        // content may be empty and is sent untrimmed.
        if (TextUtils.isEmpty(title)) {
            ApiResults.toast(this, "请输入标题");
            return;
        }
        // Without the task or its id there is nothing to send, so the screen closes without saving
        // and without a result.
        if (detail == null || TextUtils.isEmpty(taskId)) {
            finish();
            return;
        }
        // Missing principal ids stay null instead of becoming an empty list.
        ArrayList<String> principals = detail.principalIds == null ? null
                : new ArrayList<>(Arrays.asList(detail.principalIds));
        ArrayList<String> userScope = new ArrayList<>();
        ArrayList<String> groupScope = new ArrayList<>();
        if (detail.getScope() != null) {
            for (String scopeId : detail.getScope()) {
                // An id found as a user goes to userScope; every other id goes to groupScope,
                // including a user id that is missing from the local store.
                if (UserModel.getInstance(this).queryUserByUserId(scopeId) != null) {
                    userScope.add(scopeId);
                } else {
                    groupScope.add(scopeId);
                }
            }
        }
        showDefaultLoading();
        EditTaskApi api = new EditTaskApi(taskId, title, contentEdit.getText().toString(), detail.dueDate,
                principals, userScope, groupScope, detail.attachments, null, "1".equals(detail.receiptRequired));
        new PelvaraHttpResponseHandler(this, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                dismissProgress();
                if (ApiResults.ok(response)) {
                    // The broadcast goes out before finishing, so receivers of this action hear of
                    // the edit.
                    sendBroadcast(new android.content.Intent("com.pelvara.oa.action.task"));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ApiResults.toastFailure(TaskEditActivity.this, response);
                }
            }
        });
        // The response handler is registered with the api first, and the request is then executed;
        // the callback above runs when it finishes.
        PelvaraRestClient.execute(api);
    }
}
