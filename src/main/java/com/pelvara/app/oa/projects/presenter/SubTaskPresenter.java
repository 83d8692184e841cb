/*
 * Presenter for a task's sub-task list: it loads a task by key, shows the child count, the
 * completed count and the children, and sends the ids of a given child list to the data source as
 * a JSON body. The remaining accessors delegate straight to the TaskDataSource. As in the other
 * presenters, a null view field means detached, and callbacks check it before touching the view.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.SubTasksContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTaskPresenter implements SubTasksContract.Presenter {
    private SubTasksContract.View mView;
    private TaskDataSource mResource;


    public SubTaskPresenter(@NonNull SubTasksContract.View taskView, @NonNull TaskDataSource resource) {
        mResource = resource;
        mView = taskView;
    }

    /**
     * A task with three children and completedChildTask 1 gives setSubTask(3, 1). A null children
     * list counts as 0 but is passed unchanged to refreshListView.
     */
    private void showSubTasks(TaskDetail task) {
        if (isViewDetached())
            return;

        if (task == null)
            return;
        mView.showCreateTaskBtn();
        List<TaskDetail> children = task.children;
        int count = children == null ? 0 : children.size();
        mView.setSubTask(count, task.completedChildTask);
        mView.refreshListView(task.children);
    }

    @Override
    public void updateChildTasks(List<TaskDetail> detailList) {
        // There is no detach check here, so this must only be called while the view is attached.
        mView.showLoading();

        JSONObject taskBody = new JSONObject();
        JSONArray taskIds = new JSONArray();
        // Ids are added in list order, each converted with StringUtils.toLong, giving a body such
        // as {"taskChildIds":[12,15]}.
        for (TaskDetail child : detailList) {
            taskIds.put(StringUtils.toLong(child.id));
        }

        try {
            taskBody.put("taskChildIds", taskIds);
        } catch (JSONException e) {
            // The error is only logged, and the request below is still sent.
            e.printStackTrace();
        }

        try {
            mResource.loadTaskSummary(taskBody.toString(), new TaskDataSource.LoadTasksCallback() {
                @Override
                public void onSuccess(Object task) {
                    // The toast goes through the app-level App.showToast, so it appears even after
                    // the view is gone; only the indicator depends on the view.
                    if (!isViewDetached())
                        mView.dismissLoading();

                    App.showToast("操作成功");
                }

                @Override
                public void onError(String errorCode, String hint) {
                    App.showToast(hint);
                    if (!isViewDetached())
                        mView.dismissLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getChildCount() {
        return mResource.getCount();
    }

    @Override
    public long getTaskId() {
        return mResource.getLastId();
    }

    @Override
    public void loadTask(String taskId) {
        try {
            if (isViewDetached())
                return;
            mView.showLoading();
            mResource.loadTaskByKey(taskId, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail task) {
                    if (isViewDetached())
                        return;
                    mView.dismissLoading();
                    // showSubTasks repeats the detach check and also ignores a null task.
                    showSubTasks(task);
                }

                @Override
                public void onError(String errorCode, String hint) {
                    if (isViewDetached())
                        return;
                    mView.dismissLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("SubTaskPresenter", e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public String getSubTaskId(int childPosition) {
        return mResource.getTitleAt(childPosition);
    }

    public boolean isViewDetached() {
        return mView == null;
    }

    @Override
    public void destroy() {
        // The data source is cleared before the view is dropped; pending callbacks then see a
        // detached view.
        mResource.clear();
        mView = null;
    }

    @Override
    public Long[] getChildIds() {
        return mResource.getMemberIds();
    }
}
