/*
 * Shows and edits the customers associated with one task, on top of the customer list screen it
 * extends. onCreate reads the task id from the intent and loads the task detail. The loaded detail
 * decides hasPermission and supplies the list for the current associateType. Saving writes the
 * list back into the detail's relate model, sends the whole task to the server and posts a
 * task-changed event. Leaving the screen posts the detail in an OnTaskEditEvent so other open
 * instances can refresh.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.data.TaskDetailDaataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.event.OnTaskEditEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 任务关联客户编辑
 */
public class TaskCustomerInfoActivity extends CustomerInfoActivity {
    /**
     * Read from the "task" extra in onCreate; used both to load the detail and to open the
     * edit-mode instance.
     */
    private String taskId;
    /**
     * Null until the load succeeds or a type-1 OnTaskEditEvent arrives; saveTaskDetail
     * dereferences it without a check, so it must be set before saving.
     */
    private TaskDetail taskDetail;

    private void loadTaskDetail() {
        try {
            showDialog();
            new TaskDetailDaataSource(taskId).loadTaskByKey(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    dismissDialog();
                    taskDetail = data;
                    // Rebuilds the options menu now that the detail, which hasPermission reads, is
                    // available.
                    invalidateOptionsMenu();
                    // A task without a relate model leaves the list unset rather than failing.
                    if (!isRelateMissing()) {
                        List<AssociateData> dataList = taskDetail.relate.getData(associateType);
                        setData(dataList);
                    }
                }

                @Override
                public void onError(String code, final String message) {
                    showToast(message);
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRelateMissing() {
        return taskDetail == null || taskDetail.relate == null;
    }


    @Override
    public boolean hasPermission() {
        // False until the detail and its relate model are loaded; after that it depends on the
        // isFlag19 check of the user's permission value.
        return !isRelateMissing() && TaskUtils.isFlag19(taskDetail.getUserPermission());
    }

    @Override
    public void startEditMode() {
        // Opens a second instance of this screen in edit mode for the same task and type, rather
        // than switching this one.
        startActivity(getIntent(this, taskId, true, associateType));
    }

    @Override
    public void requestNet(boolean edit) {
        // The edit flag is ignored; every request saves the detail.
        saveTaskDetail();
    }

    private void saveTaskDetail() {
        // Creates an empty relate model so the list can be stored for a task that had none.
        if (taskDetail.relate == null) {
            taskDetail.relate = new RelateModel();
        }
        List<AssociateData> newRelates = dataList;
        taskDetail.relate.setData(associateType, newRelates);

        showDialog();
        try {
            ProjectNetHelper.editTask(taskDetail, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail data) {
                    dismissDialog();
                    // The event carries the project id as text, the parent id or "0" when the task
                    // has no parent, and the task id.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(String.valueOf(taskDetail.projectId), taskDetail.parent == null ? "0" : taskDetail.parent.id, taskDetail.id));
                    fillView();
                }

                @Override
                public void onError(String code, String message) {
                    showToast(message);
                    dismissDialog();
                }
            });
        } catch (Exception e) {
            showToast("网络异常");
            dismissDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void finishBackClick() {
        // Instances subscribed to the bus handle type 1 in onEventMainThread below and adopt this
        // detail, so a view-mode screen beneath the edit screen shows the saved list.
        EventBus.getDefault().post(new OnTaskEditEvent(1, taskDetail));
    }

    public static Intent getIntent(@NonNull Context context, @NonNull String taskId, boolean isEdit, @Nullable String associateType) {
        Intent intent = new Intent(context, TaskCustomerInfoActivity.class);
        intent.putExtra("task", taskId);
        intent.putExtra("mode", isEdit);
        // Omitted when null or empty, so the reader sees the extra as absent.
        if (!TextUtils.isEmpty(associateType)) {
            intent.putExtra("associateType", associateType);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        taskId = intent.getStringExtra("task");
        loadTaskDetail();
    }

    public void onEventMainThread(OnTaskEditEvent event) {
        if (event == null) {
            return;
        }
        switch (event.type) {
            case 1:
                TaskDetail taskDetail = event.taskDetail;
                if (taskDetail != null) {
                    // Replaces the held detail wholesale; other event types and a null detail
                    // leave it unchanged.
                    this.taskDetail = taskDetail;
                    if (!isRelateMissing()) {
                        setData(this.taskDetail.relate.getData(associateType));
                    }
                }
                break;
        }
    }
}
