/*
 * Presenter for a task's attachments, kept on the data source's current task as two collections:
 * an array of existing attachment strings and a list of newly added CommonFileModel files. Saving
 * either collection, or adding a file that uploadFile accepts, writes it to the task and then
 * calls refreshTask. refreshTask reloads the task through loadTaskDetailSync, redraws through
 * refreshAttachmentsView and posts OnTaskChangedEvent. Loading a task uses the view's own
 * indicator, while refreshTask uses the app-wide one from App.
 */
package com.pelvara.app.oa.projects.presenter;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.polymer.TaskAttachmentsContract;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskAttachmentsPresenter implements TaskAttachmentsContract.Presenter {
    private TaskDataSource mContentResource;
    private TaskAttachmentsContract.View mUploadView;

    public TaskAttachmentsPresenter(@NonNull TaskAttachmentsContract.View taskSettingView, @NonNull TaskDataSource contentResource) {
        mUploadView = taskSettingView;
        mContentResource = contentResource;
    }


    @Override
    public List<CommonFileModel> getNewAttachments() {
        // Lazily replaces a null list, so callers always get a non-null list. It is the task's own
        // list, so changes the caller makes to it change the task directly.
        if (mContentResource.getTask().newAttachments == null)
            mContentResource.getTask().newAttachments = new ArrayList<>();

        return mContentResource.getTask().newAttachments;
    }

    @Override
    public String[] getAttachments() {
        return mContentResource.getTask().attachments;
    }


    /**
     * Draws from the data source's current task, not from any callback argument. With 2 new files
     * and 3 existing attachments the empty state gets 5; with a null attachments array it gets
     * just the 2 new files.
     */
    public void refreshAttachmentsView() {
        if (isViewDetached())
            return;

        mUploadView.showAddFileBtn(getTaskCount());
        mUploadView.setImages(getAttachments());
        mUploadView.setFiles(getNewAttachments());
        int fileLength = getNewAttachments().size();
        int totalCount = getAttachments() != null ? (fileLength + getAttachments().length) : fileLength;
        mUploadView.showEmpty(totalCount);
    }


    @Override
    public void saveNewAttachments(@NonNull String taskType, List<CommonFileModel> files) {
        // The list is stored as given; if it is null, getNewAttachments later replaces it with an
        // empty list.
        mContentResource.getTask().newAttachments = files;
        refreshTask(taskType);
    }

    @Override
    public void saveAttachments(@NonNull String taskType, String[] imgs) {
        mContentResource.getTask().attachments = imgs;
        refreshTask(taskType);
    }

    @Override
    public int getTaskCount() {
        return mContentResource.getCount();
    }


    @Override
    public void loadTask(@NonNull final String taskType) {
        try {
            if (isViewDetached())
                return;
            mUploadView.showLoading();
            mContentResource.loadTaskByKey(taskType, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail task) {
                    if (isViewDetached())
                        return;
                    mUploadView.dismissLoading();
                    // The loaded task argument is not used; the redraw reads the task back from
                    // the data source.
                    refreshAttachmentsView();
                }

                @Override
                public void onError(String errorCode, String hint) {
                    if (isViewDetached())
                        return;
                    mUploadView.dismissLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("TaskAttachmentsPresenter", e.getMessage());
            e.printStackTrace();
        }
    }


    public boolean isViewDetached() {
        return mUploadView == null;
    }

    @Override
    public void destroy() {
        mContentResource.clear();
        mUploadView = null;
    }

    @Override
    public void addAttachment(@NonNull String key, CommonFileModel file) {
        // If uploadFile returns false, the task is not refreshed and only a toast is shown.
        if (mContentResource.uploadFile(key, file)) {
            refreshTask(key);
        } else
            App.showToast("附件格式有误!");
    }

    public void refreshTask(@NonNull final String taskType) {
        try {
            // This uses the app-wide loading dialog, which is hidden on both success and error.
            // There is no detach check here, because refreshAttachmentsView makes its own.
            App.showLoading(null);
            mContentResource.loadTaskDetailSync(taskType, new TaskDataSource.LoadTasksCallback<TaskDetail>() {
                @Override
                public void onSuccess(TaskDetail task) {
                    App.hideLoading();
                    refreshAttachmentsView();
                    // The event carries the data source's last id, its id and the task key, so
                    // listeners can find the changed task.
                    EventBus.getDefault().post(OnTaskChangedEvent.taskChangedEvent(
                            String.valueOf(mContentResource.getLastId()),
                            mContentResource.getId() + "",
                            taskType
                    ));
                }

                @Override
                public void onError(String errorCode, String hint) {
                    App.hideLoading();
                    App.showToast(hint);
                }
            });
        } catch (Exception e) {
            PelvaraLog.error("TaskAttachmentsPresenter", e.getMessage());
            e.printStackTrace();
        }
    }
}
