/*
 * Implements the project data source on top of the app's REST client, keeping one cached
 * ProjectModel together with the loaded posts, the project's customers and the last loaded project
 * type. The constructor seeds the cache with a bare model holding only the id; loadProjectDetail
 * fills that same object in place, while fetchProject replaces it with the server's copy. Methods
 * that compare against project.id need a non-null project, so they must run after a nonzero-id
 * construction or a successful fetch, and before clear(). Archive, unarchive, delete and update
 * report the cached project on success without changing it, and several helpers outside the
 * interface simply pass server data through.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.projects.model.AllTypeModel;
import com.pelvara.app.oa.projects.model.GeneralModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.model.ProjectTypeBean;
import com.pelvara.app.oa.projects.model.TaskStat;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.net.ProjectNetHelper;
import com.google.gson.reflect.TypeToken;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDataSourceImpl implements ProjectDataSource {
    /**
     * Cached project shared by most methods; null when the source was built with id 0 or after
     * clear(), until fetchProject stores a new one.
     */
    private ProjectModel project;
    /**
     * Posts accumulated across loadPosts pages; its size is the offset of the next page.
     */
    private List<ProjectPost> posts = new ArrayList<>();
    /**
     * Latest customer list; the same instance is handed to each loadCustomers caller and refilled
     * in place.
     */
    private List<GeneralModel> customers = new ArrayList<>();
    /**
     * Type bean from the most recent successful loadProjectType; clear() leaves it untouched.
     */
    private ProjectTypeBean currentTypeBean;

    /**
     * An id of 0 leaves project null, so every method that reads project.id throws until
     * fetchProject succeeds; any other id creates a placeholder model whose other fields stay at
     * their defaults until loadProjectDetail fills them.
     */
    public ProjectDataSourceImpl(long projectId) {
        if (projectId != 0) {
            project = new ProjectModel();
            project.id = projectId;
        }
    }

    /**
     * Not part of the interface: fetches the team list and passes the response data straight to
     * the callback without caching it.
     */
    public void loadTeams(final LoadDataCallback<List<TeamModel>> loadDataCallback) {
        final BaseRequest request = PelvaraRestClient.get("project/projects/team/list");
        WbgResponseCallback<WbgResponse<List<TeamModel>>> callback = new WbgResponseCallback<WbgResponse<List<TeamModel>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<List<TeamModel>> wbgResponse) {
                loadDataCallback.succeed(wbgResponse.data);
            }
        };
        request.execute(callback);
    }

    @Override
    public void unarchiveProject(long projectId, final LoadDataCallback<ProjectModel> loadDataCallback) {
        JSONObject contentJSONObject = new JSONObject();
        // An id of 0 ends the call silently, with neither succeed nor fail invoked, so a caller
        // waiting on the callback is never notified.
        if (projectId == 0) return;
        JsonHelp.put(contentJSONObject, "id", projectId);
        BaseBodyRequest request = PelvaraRestClient.put("project/projects/unarchive");
        request.body(contentJSONObject.toString());
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onSuccess(WbgResponse wbgResponse) {
                // Reports the cached project unchanged; nothing is reloaded after the server
                // accepts the request.
                loadDataCallback.succeed(project);
            }

            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }
        });
    }


    @Override
    public void loadProjectDetail(@NonNull final Context context, final long projectId, final LoadDataCallback<ProjectModel> loadDataCallback) {
        // Works only for the project this source already holds: a different id returns without
        // calling back, and a null project throws here.
        if (projectId != project.id) return;
        Map<String, String> paramMap = new HashMap<>();
        // The id goes both into the path and into a projectId query parameter.
        paramMap.put("projectId", String.valueOf(projectId));
        final String url = String.format("project/projects/v2.2/%s", String.valueOf(projectId));
        // Unlike the other methods, this uses the context-based getResult call, which hands back
        // the raw JSONObject, so each field is copied by hand below.
        PelvaraRestClient.getResult(context, url, paramMap, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errCode, JSONObject obj, JSONArray array, String localizedMsg) {
                // Only a non-null object counts as success; anything else goes to fail.
                if (obj != null) {
                    // clear() may have nulled the cache while the request was in flight; the
                    // response is then dropped and no callback fires.
                    if(project == null){
                        return;
                    }

                    // Fields are written into the existing model rather than a new one, so any
                    // reference obtained earlier from getProject sees the update.
                    project.userPermission = JSONUtils.getLong(obj, "userPermission");
                    project.title = JSONUtils.getString(obj, "title");
                    project.ownerTitle = JSONUtils.getString(obj, "ownerTitle");
                    project.ownerId = JSONUtils.getLong(obj, "ownerId");
                    project.beginDate = JSONUtils.getLong(obj, "beginDate");
                    project.dueDate = JSONUtils.getLong(obj, "dueDate");
                    project.groupChatId = JSONUtils.getLong(obj, "groupChatId");
                    project.attention = JSONUtils.getBoolean(obj, "attention");
                    project.folderId = JSONUtils.getString(obj, "folderId");
                    project.doingTasks = JSONUtils.getInt(obj, "doingTasks");
                    project.doneTasks = JSONUtils.getInt(obj, "doneTasks");

                    // Leaders are read one by one. An element that getLong cannot convert is
                    // logged and skipped, so [5, "x", 7] yields {5, 7}. A missing or empty array
                    // yields an empty array, never null.
                    List<Long> leaderList = new ArrayList<>();
                    JSONArray leaderJsonArray = JSONUtils.getJSONArray(obj, "leaders");
                    if (leaderJsonArray != null && leaderJsonArray.length() > 0) {
                        for (int i = 0; i < leaderJsonArray.length(); i++) {
                            try {
                                leaderList.add(leaderJsonArray.getLong(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Sizing the array exactly lets toArray fill and return this same array.
                    Long[] leadersArray = new Long[leaderList.size()];
                    project.leaders = leaderList.toArray(leadersArray);

                    // Participators follow the same rules as leaders: bad elements are skipped,
                    // and an absent array gives an empty one.
                    List<Long> participatorList = new ArrayList<>();
                    JSONArray participatorArray = JSONUtils.getJSONArray(obj, "participators");
                    if (participatorArray != null && participatorArray.length() > 0) {
                        for (int i = 0; i < participatorArray.length(); i++) {
                            try {
                                participatorList.add(participatorArray.getLong(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Long[] participatorsArray = new Long[participatorList.size()];
                    project.participators = participatorList.toArray(participatorsArray);
                    // The member detail lists are taken as JSON text and deserialized into lists
                    // of UserMeta through Gson type tokens.
                    project.leadersInfo = Convert.fromJson(JSONUtils.getString(obj, "leadersInfo"), new TypeToken<ArrayList<UserMeta>>() {}.getType());
                    project.participatorsInfo = Convert.fromJson(JSONUtils.getString(obj, "participatorsInfo"), new TypeToken<ArrayList<UserMeta>>() {}.getType());

                    // Task counts come from the nested taskStat object and are stored as a fresh
                    // TaskStat, replacing any earlier one.
                    TaskStat taskStat = new TaskStat();
                    JSONObject jsonTaskStat = JSONUtils.getJSONObject(obj, "taskStat");
                    taskStat.done = JSONUtils.getInt(jsonTaskStat, "done");
                    taskStat.todo = JSONUtils.getInt(jsonTaskStat, "todo");
                    project.taskStat = taskStat;

                    // The nested contractStat object is flattened into three separate count fields
                    // on the model.
                    JSONObject jsonContractStat = JSONUtils.getJSONObject(obj, "contractStat");
                    project.contractApproving = JSONUtils.getInt(jsonContractStat, "approving");
                    project.contractApproved = JSONUtils.getInt(jsonContractStat, "approved");
                    project.contractDone = JSONUtils.getInt(jsonContractStat, "done");
                    project.taskProcessStat = JSONUtils.getString(obj, "taskProcessStat");
                    // Succeed receives the same cached instance that was just updated.
                    loadDataCallback.succeed(project);
                } else {
                    loadDataCallback.fail(localizedMsg, errCode);
                }

            }
        });

    }

    @Override
    public void toggleFocus(final long projectId, final LoadDataCallback<ProjectModel> loadDataCallback) {
        // Same guard as loadProjectDetail: a foreign id returns silently and a null project
        // throws.
        if (projectId != project.id) return;
        JSONObject postData = new JSONObject();
        try {
            postData.put("id", projectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "";
        // The endpoint depends on the current cached flag: attention true sends defocus, false
        // sends focus.
        if (project.attention) {
            url = "project/projects/defocus";
        } else {
            url = "project/projects/focus";
        }
        BaseBodyRequest request = PelvaraRestClient.put(url);
        request.body(postData.toString());

        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse wbgResponse) {
                if (project != null) {
                    // The flag is flipped only after the server accepts the change, so a failed
                    // call leaves it as it was; for example, false becomes true after a successful
                    // focus. The null check covers clear() running before the response arrives.
                    project.attention = !project.attention;
                }
                loadDataCallback.succeed(project);
            }
        });
    }

    @Override
    public void clear() {
        // Cancels only requests tagged with this object, which here means loadCustomers and
        // loadApprovals; other requests still complete and their callbacks still run.
        PelvaraRestClient.cancelRequests(this);
        // After this, every method that reads project.id throws until fetchProject stores a new
        // project.
        this.project = null;
        this.posts = null;
        this.customers = null;
    }

    @Override
    public void archiveProject(final long projectId, final LoadDataCallback<ProjectModel> loadDataCallback) {
        JSONObject content = new JSONObject();
        try {
            // Sends the id as a JSON string; unlike unarchiveProject there is no zero check, and
            // no comparison with the cached id.
            content.put("id", String.valueOf(projectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final BaseBodyRequest request = PelvaraRestClient.put("project/projects/archive");
        request.body(content.toString());
        WbgResponseCallback<WbgResponse> callback = new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse wbgResponse) {
                // Reports the cached project, which the archive does not modify.
                loadDataCallback.succeed(project);
            }
        };
        request.execute(callback);
    }

    @Override
    public void loadProjectType(@NonNull String id, final LoadDataCallback<ProjectTypeBean> loadDataCallback) {

        // The id appears both in the path and as an id query parameter.
        String targetUrl = String.format("project/projects/query/half/%s", id);
        final GetRequest request = PelvaraRestClient.get(targetUrl);
        request.param("id", String.valueOf(id));
        request.execute(new WbgResponseCallback<WbgResponse<ProjectTypeBean>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<ProjectTypeBean> wbgResponse) {
                // Cached before the callback runs, so it is already set when succeed is invoked.
                currentTypeBean = wbgResponse.data;
                loadDataCallback.succeed(currentTypeBean);
            }
        });
    }

    @Override
    public void loadCustomers(long projectId, final LoadDataCallback<List<GeneralModel>> loadDataCallback) {
        // Guarded like loadProjectDetail: a foreign id returns silently and a null project throws.
        if (projectId != project.id) return;
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("projectId", String.valueOf(projectId));
        String url = "project/projects/customer/" + projectId;
        GetRequest request = PelvaraRestClient.get(url);
        // Tagging with this lets clear() cancel the request.
        request.tag(this);
        request.params(paramMap);
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<GeneralModel>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<GeneralModel>> wbgResponse) {
                WbgListModel<GeneralModel> model = wbgResponse.data;
                // Recreated here because clear() sets the list to null.
                if (customers == null) {
                    customers = new ArrayList<>();
                }
                // With missing data or items, the previous list is kept and reported again;
                // otherwise its contents are replaced, so callers holding the list see the new
                // customers.
                if (model != null && model.items != null) {
                    customers.clear();
                    customers.addAll(model.items);
                }
                loadDataCallback.succeed(customers);
            }
        });
    }

    @Override
    public void copyProject(@NonNull String content, final LoadDataCallback<ProjectModel> loadDataCallback) {
        // Posts the caller's JSON body unchanged and returns the server's new project; the cached
        // project is neither compared nor replaced.
        BaseBodyRequest bodyRequest = PelvaraRestClient.post("project/projects/copy");
        bodyRequest.body(content);
        bodyRequest.execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<ProjectModel> wbgResponse) {
                loadDataCallback.succeed(wbgResponse.data);
            }
        });
    }

    @Override
    public ProjectModel getProject() {
        return project;
    }

    @Override
    public void loadApprovals(long projectId, final LoadDataCallback<List<ApprovalListItem>> loadDataCallback) {
        // The projectId argument is not used; the path and parameters come from the cached
        // project, which must be non-null.
        String requestUrl = "project/projects/approval/" + project.id;
        GetRequest request = PelvaraRestClient.get(requestUrl);
        request.tag(this);
        request.param("projectId", String.valueOf(project.id));
        // Offset 0 and limit 1 request only the first approval.
        request.param("offset", String.valueOf(0));
        request.param("limit", String.valueOf(1));
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ApprovalListItem>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ApprovalListItem>> wbgResponse) {
                WbgListModel<ApprovalListItem> model = wbgResponse.data;
                // Passes just the items, not the surrounding list model.
                loadDataCallback.succeed(model.items);
            }
        });
    }

    @Override
    public void deleteProject(long projectId, final LoadDataCallback<ProjectModel> loadDataCallback) {
        JSONObject obj = new JSONObject();
        try {
            // The id is sent as a JSON string with no zero or cache check.
            obj.put("id", String.valueOf(projectId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BaseBodyRequest request = PelvaraRestClient.put("project/projects/delete");
        request.body(obj.toString());
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse wbgResponse) {
                // Reports the cached project object, which stays cached after the deletion.
                loadDataCallback.succeed(project);
            }
        });
    }

    @Override
    public void loadPosts(long projectId, final int offSet, final LoadDataCallback<List<ProjectPost>> loadDataCallback) {
        // Offset 0 means a refresh that restarts the list.
        final boolean isRefresh = (offSet == 0);
        String url = ProjectNetHelper.newsActivityUrl(projectId);
        GetRequest request = PelvaraRestClient.get(url);
        request.param("projectId", String.valueOf(projectId));
        request.param("type", "0");
        // Any nonzero offSet is only a signal: the real offset is the number of posts already
        // held, so with 50 cached posts, loadPosts(id, 7, cb) asks for offset 50.
        request.param("offset", isRefresh ? String.valueOf(offSet) : String.valueOf(posts.size()));
        request.param("limit", String.valueOf(50));
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectPost>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectPost>> wbgResponse) {
                WbgListModel<ProjectPost> model = wbgResponse.data;
                if (posts == null) {
                    posts = new ArrayList<>();
                }
                // Each response is applied using the refresh flag captured when its own request
                // was made.
                if (isRefresh) {
                    posts.clear();
                }
                // Appends the page and returns the whole accumulated list, not just this page.
                posts.addAll(model.items);
                loadDataCallback.succeed(posts);
            }
        });
    }

    @Override
    public void updateProject(@NonNull String contentJson, final LoadDataCallback<ProjectModel> loadDataCallback) {
        BaseBodyRequest request = PelvaraRestClient.put("project/projects/update");
        request.body(contentJson);
        request.execute(new WbgResponseCallback<WbgResponse>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse wbgResponse) {
                // Reports the cached project, which this method does not change; fetchProject is
                // needed to see the server's updated fields.
                loadDataCallback.succeed(project);
            }
        });
    }

    @Override
    public void createProject(@NonNull String content, final LoadDataCallback<ProjectModel> loadDataCallback) {
        // Returns the server's new project without caching it; getProject still returns the old
        // one.
        BaseBodyRequest bodyRequest = PelvaraRestClient.post("project/projects/create");
        bodyRequest.body(content);
        bodyRequest.execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<ProjectModel> wbgResponse) {
                loadDataCallback.succeed(wbgResponse.data);
            }
        });
    }

    @Override
    public void fetchProject(long projectId, final LoadDataCallback<ProjectModel> loadDataCallback) {
        // The id is not compared with the cached one; whatever project the server returns becomes
        // the cache.
        String targetUrl = "project/projects/" + projectId;
        GetRequest request = PelvaraRestClient.get(targetUrl);
        request.param("projectId", String.valueOf(projectId));
        request.execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<ProjectModel> wbgResponse) {
                // Replaces the cached object, so references taken earlier from getProject no
                // longer track later loadProjectDetail or toggleFocus updates.
                project = wbgResponse.data;
                loadDataCallback.succeed(project);
            }
        });
    }

    /**
     * Not part of the interface: lists all project types and passes the response data through
     * uncached.
     */
    public void loadAllTypes(final LoadDataCallback<List<AllTypeModel>> loadDataCallback) {
        BaseRequest baseRequest = PelvaraRestClient.get("project/projects/query/allType");
        baseRequest.execute(new WbgResponseCallback<WbgResponse<List<AllTypeModel>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<List<AllTypeModel>> wbgResponse) {
                loadDataCallback.succeed(wbgResponse.data);
            }
        });
    }

    /**
     * Takes the id as a string and sends it both in the path and as a query parameter; the boards
     * are not cached.
     */
    public void loadTaskBoards(@NonNull String projectId, final LoadDataCallback<List<MutiSelectModel>> loadDataCallback) {
        String targetUrl = "project/projects/tasks/taskBoards/" + projectId;
        GetRequest request = PelvaraRestClient.get(targetUrl);
        request.param("projectId", projectId);
        request.execute(new WbgResponseCallback<WbgResponse<List<MutiSelectModel>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<List<MutiSelectModel>> wbgResponse) {
                loadDataCallback.succeed(wbgResponse.data);
            }
        });
    }

    /**
     * Unlike loadPosts, this reads from the member task URL, uses the caller's offset as given,
     * and returns only this page without touching the cached posts.
     */
    public void loadPostsPage(long projectId, int offset, final LoadDataCallback<List<ProjectPost>> loadDataCallback) {
        String url = ProjectNetHelper.memberTaskUrl(projectId);
        GetRequest request = PelvaraRestClient.get(url);
        request.param("projectId", String.valueOf(projectId));
        request.param("offset", String.valueOf(offset));
        request.param("limit", String.valueOf(50));
        request.execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectPost>>>() {
            @Override
            public void onError(String errCode, String localizedMsg) {
                loadDataCallback.fail(errCode, localizedMsg);
            }

            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectPost>> wbgResponse) {
                WbgListModel<ProjectPost> model = wbgResponse.data;
                loadDataCallback.succeed(model.items);
            }
        });
    }
}
