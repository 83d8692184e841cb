/*
 * Declares a source of task data: getters for the current task context, and loaders that report
 * back through LoadTasksCallback with either a result or an error code and message. Loaders take
 * non-null ids and callbacks.
 */
package com.pelvara.app.oa.projects.data;

import android.support.annotation.NonNull;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public interface TaskDataSource {

    int getCount();

    long getId();

    String getTitle();

    String getTitleAt(int position);

    TaskDetail getTask();

    void loadTaskDetail(@NonNull String taskId, @NonNull LoadTasksCallback<TaskDetail> callback);

    /**
     * Unlike loadTaskDetail, this declares throws Exception, so callers must catch or rethrow.
     */
    void loadTaskDetailSync(@NonNull String taskId, @NonNull LoadTasksCallback<TaskDetail> callback) throws Exception;

    /**
     * The callback is raw, so its result type is not checked.
     */
    void loadTaskSummary(@NonNull String taskId, @NonNull LoadTasksCallback callback);

    void loadTaskChildren(@NonNull String taskId, @NonNull LoadTasksCallback<TaskDetail> callback);

    void loadComments(@NonNull String taskId, @NonNull LoadTasksCallback<List<Comment>> callback);

    Long[] getMemberIds();

    String getKeyword();

    void loadTaskByKey(@NonNull String key, @NonNull LoadTasksCallback<TaskDetail> callback);

    void clear();

    int getPosition();

    long getLastId();

    boolean uploadFile(@NonNull String taskId, CommonFileModel commonFileModel);

    interface LoadTasksCallback<T> {
        void onSuccess(T tasks);

        void onError(String code, String message);
    }
}
