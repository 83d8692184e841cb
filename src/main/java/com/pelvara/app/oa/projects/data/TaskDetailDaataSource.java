/*
 * Keeps one TaskDetail, created from a task id, and serves its fields through the TaskDataSource
 * getters, while the load methods send network requests that report back through
 * LoadTasksCallback. loadTaskByKey always replaces the held task with the fetched one, and
 * loadTaskChildren replaces it only when the server returns data, so later getters read whatever
 * the last successful response left. Several methods first compare their key with the held task's
 * id and return without calling back on a mismatch. clear() passes this object to
 * PelvaraRestClient.cancelRequests and drops the task; after that the null-guarded getters fall
 * back to 0, "" or null.
 */
package com.pelvara.app.oa.projects.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailDaataSource implements TaskDataSource {
    /**
     * The only state. It is null after clear(), and getTask() then replaces it with an empty
     * TaskDetail that no longer carries the original id.
     */
    private TaskDetail task;

    /**
     * Starts with a bare task holding only its id, so the key checks in the load methods can match
     * before any fetch.
     */
    public TaskDetailDaataSource(String taskId) {
        task = new TaskDetail();
        task.id = taskId;
    }

    @Override
    public int getCount() {
        // Returns the task's user permission value, not a count; loadTaskChildren turns the same
        // value into a status action.
        return task != null ? task.getUserPermission() : 0;
    }

    @Override
    public long getLastId() {
        return task != null ? task.projectId : 0;
    }

    @Override
    public void clear() {
        PelvaraRestClient.cancelRequests(this);
        task = null;
    }

    @Override
    public String getTitleAt(int position) {
        // Indexes into the child list and returns that child's id; an out-of-range position, a
        // missing list or a null child all yield null.
        if (task != null && task.children != null && position >= 0 && position < task.children.size()) {
            TaskDetail t = task.children.get(position);
            if (t != null) {
                return t.id;
            }
        }
        return null;
    }

    @Override
    public boolean uploadFile(@NonNull String taskId, CommonFileModel model) {
        // Reads task without a null check, so this must not be called after clear().
        if (!TextUtils.equals(taskId, task.id)) {
            return false;
        }
        if (task.newAttachments == null || task.newAttachments.size() <= 0) {
            return false;
        }
        // The loop does not stop at a match, so when several attachments share model.id the last
        // one is removed: ids [a, b, a] with model.id a removes index 2. model.id must be non-null
        // or equals throws.
        int idx = -1;
        for (int i = 0; i < task.newAttachments.size(); ++i) {
            String attachId = task.newAttachments.get(i).id;
            if (model.id.equals(attachId)) {
                idx = i;
            }
        }
        if (idx != -1) {
            task.newAttachments.remove(idx);
            return true;
        }
        return false;
    }

    @Override
    public int getPosition() {
        return task != null ? task.priority : 0;
    }

    @Override
    public long getId() {
        if (task != null && task.parent != null) {
            // The parent id is stored as a string and converted here by StringUtils.toLong.
            return StringUtils.toLong(task.parent.id);
        }
        return 0;
    }

    @Override
    public TaskDetail getTask() {
        // Recreates a blank task instead of returning null, so callers always get an object to
        // write into.
        if (task == null) {
            task = new TaskDetail();
        }
        return task;
    }

    @Override
    public String getKeyword() {
        return task != null ? task.title : "";
    }

    @Override
    public String getTitle() {
        return task != null ? task.content : "";
    }

    @Override
    public Long[] getMemberIds() {
        List<Long> selectedUsers = new ArrayList<>();
        // getLastId() returns 0 when task is null, so this test also keeps task.project from being
        // read on a null task. Participators are added first, then leaders, and duplicates are
        // kept: participators [5, 7] and leaders [7] give [5, 7, 7].
        if (getLastId() != 0 && task.project != null) {
            if (task.project.participators != null && task.project.participators.length > 0) {
                selectedUsers.addAll(Arrays.asList(task.project.participators));
            }
            if (task.project.leaders != null && task.project.leaders.length > 0) {
                selectedUsers.addAll(Arrays.asList(task.project.leaders));
            }
        }
        return selectedUsers.toArray(new Long[selectedUsers.size()]);
    }

    @Override
    public void loadTaskDetailSync(String key, final LoadTasksCallback<TaskDetail> callback) {
        // Sends the held task, not one built from key, to ProjectNetHelper.editTask; a key that
        // differs from the task id ends the call without any callback.
        if (!TextUtils.equals(key, task.id)) {
            return;
        }
        ProjectNetHelper.editTask(task, callback);
    }

    @Override
    public void loadTaskDetail(String key, final LoadTasksCallback<TaskDetail> callback) {
        // A JSONException here is only printed, and the request still goes out with whatever
        // fields were set.
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("taskId", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest request = PelvaraRestClient.put("project/projects/tasks/delete");
        request.body(paramObject.toString());
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(WbgResponse response) {
                // The response body is ignored, and the callback gets the locally held task.
                callback.onSuccess(task);
            }
        });
    }

    @Override
    public void loadTaskSummary(@NonNull String taskId, @NonNull final LoadTasksCallback callback) {
        BaseBodyRequest request = PelvaraRestClient.put("project/tasks/child/move");
        // The task id is sent as the raw request body, not wrapped in JSON, and the untyped
        // response data is passed straight through.
        request.body(taskId);
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(WbgResponse response) {
                callback.onSuccess(response.data);
            }
        });
    }

    @Override
    public void loadTaskChildren(String key, final LoadTasksCallback<TaskDetail> callback) {
        if (!TextUtils.equals(key, task.id)) {
            return;
        }
        JSONObject paramObject = new JSONObject();
        try {
            // The action sent is derived from the permission flags. When TaskUtils reports -1, the
            // method returns before any request and the callback is never called.
            int type = TaskUtils.getTypeFromFlags(task.getUserPermission());
            if (type == -1) {
                return;
            }
            paramObject.put("action", String.valueOf(type));
            paramObject.put("taskId", task.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest request = PelvaraRestClient.put("project/projects/tasks/status");
        request.body(paramObject.toString());
        ((PutRequest) request).execute(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
            @Override
            public void onError(String code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(WbgResponse<TaskDetail> response) {
                // A null data field keeps the previous task, so the callback still receives a task
                // object.
                if (response.data != null) {
                    task = response.data;
                }
                callback.onSuccess(task);
            }
        });
    }

    @Override
    public void loadComments(String key, final LoadTasksCallback<List<Comment>> callback) {
        HashMap<String, String> paramMap = new HashMap<>(2);
        // The object type 103 goes into both the query and the cache key. The cache key also
        // includes the object id, so each object's comment list is cached separately.
        paramMap.put("objectType", String.valueOf(103));
        paramMap.put("objectId", key);
        BaseRequest request = PelvaraRestClient.get("comments/list/withLog");
        request.params(paramMap);
        request.cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        request.cacheKey("comments/list/withLog" + String.valueOf(103) + key);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<List<Comment>>>() {
            @Override
            public void onError(String code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(WbgResponse<List<Comment>> response) {
                callback.onSuccess(response.data);
            }
        });
    }

    @Override
    public void loadTaskByKey(String key, final LoadTasksCallback<TaskDetail> callback) {
        // Passes this, the same object that clear() hands to cancelRequests.
        PelvaraRestClient.getWithAbsCallback(this, "project/projects/tasks/" + key, null, new WbgResponseCallback<WbgResponse<TaskDetail>>() {
            @Override
            public void onError(String code, String desc) {
                callback.onError(code, desc);
            }

            @Override
            public void onSuccess(WbgResponse<TaskDetail> response) {
                // Unlike loadTaskChildren, a null data field here replaces the held task with
                // null.
                task = response.data;
                callback.onSuccess(task);
            }
        });
    }
}
