/*
 * Static helpers for the project module's network calls: a blacklist check for the signed-in user,
 * builders for per-project relative URLs, and a task edit sent as a PUT. Each call reports to a
 * TaskDataSource.LoadTasksCallback. editTask builds a request body holding the task id and a copy
 * of the task in which attachment URLs are replaced by ids, then passes the server's returned
 * TaskDetail to the callback.
 */
package com.pelvara.app.oa.projects.net;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.projects.data.TaskDataSource;
import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectNetHelper {

    /**
     * The private constructor prevents instances; every member is static.
     */
    private ProjectNetHelper() {
    }

    public static void checkBlacklist(Context context, final TaskDataSource.LoadTasksCallback<Boolean> loadCallback) {
        // The user id from the Account singleton goes into the path, and no query parameters are
        // sent. Only onSuccess is overridden, and it reports true only when data is present and
        // its result flag is true.
        PelvaraRestClient.getWithAbsCallback(context, "contacts/blacklist/exist/" + Account.getInstance().getUserId(), null, new WbgResponseCallback<WbgResponse<BlackListResult>>() {
            @Override
            public void onSuccess(WbgResponse<BlackListResult> result) {
                loadCallback.onSuccess(result.data != null && result.data.exist);
            }
        });
    }

    public static String newsLogUrl(long id) {
        // For id 42 this returns "project/projects/42/newsLog"; the other URL builders follow the
        // same pattern with different suffixes.
        return "project/" + String.format("projects/%d/newsLog", id);
    }

    public static String newsActivityUrl(long id) {
        return "project/" + String.format("projects/%d/newsActivity", id);
    }

    public static String unassignedTasksUrl(long id) {
        // For id 7 this yields "project/projects/7/tasks/-1".
        return "project/" + String.format("projects/%d/tasks/-1", id);
    }

    public static String memberTaskUrl(long id) {
        return "project/" + String.format("projects/%d/member/task", id);
    }

    public static String processTaskUrl(long id) {
        return "project/" + String.format("projects/%d/process/task", id);
    }

    public static String statisticTaskUrl(long id) {
        return "project/" + String.format("projects/%d/statistic/task", id);
    }

    public static String allTasksUrl(long id) {
        return "project/" + String.format("projects/%d/all/tasks", id);
    }


    public static void editTask(TaskDetail detailModel, final TaskDataSource.LoadTasksCallback<TaskDetail> loadCallback) {
        // A null task returns at once, and the callback is never called.
        if (detailModel == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", detailModel.id);
            // A JSON round trip produces dto; only dto.attachments is reassigned below, so the
            // caller's detailModel keeps its attachment URLs.
            TaskDetail dto = Convert.fromJson(Convert.toJson(detailModel), TaskDetail.class);
            if (detailModel.attachments != null) {
                // Each attachment URL maps to the id that ImageUtil.getIdFromUrl extracts, in the
                // same order; a null attachments array leaves dto's attachments as they came from
                // the round trip.
                String[] identify = new String[detailModel.attachments.length];
                for (int i = 0; i < identify.length; i++) {
                    identify[i] = ImageUtil.getIdFromUrl(detailModel.attachments[i]);
                }
                dto.attachments = identify;
            }
            jsonObject.put("task", new JSONObject(Convert.toJson(dto)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseBodyRequest baseBodyRequest = PelvaraRestClient.put("project/projects/tasks/edit");
        baseBodyRequest.body(jsonObject.toString());
        ((PutRequest) baseBodyRequest).execute(new WbgResponseCallback<WbgResponse<TaskDetail>>() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                loadCallback.onError(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(WbgResponse<TaskDetail> tWbgResponse) {
                loadCallback.onSuccess(tWbgResponse.data);
            }
        });
    }

    /**
     * Holds the blacklist response; the JSON key "result" maps to exist.
     */
    public static class BlackListResult {
        @SerializedName("result")
        public boolean exist;
    }
}
