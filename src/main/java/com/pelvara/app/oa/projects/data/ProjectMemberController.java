/*
 * Keeps the member list, leader ids, per-member statuses and the current user's permission value
 * for one project or team, and sends membership changes to the server as PUT requests. Requests
 * whose reply carries a ProjectModel go through updateFromResponse, which stores the project in
 * the shared ProjectDataStore and rebuilds members and leaderIds in place. setMemberLeader and
 * removeMember edit those lists directly instead. Each successful server change posts an
 * OnProjectChangedEvent on the default EventBus and then calls the caller's callback. teamMode
 * picks the endpoints, labels and ProjectUtils permission checks, and role lookups read the
 * project last stored in ProjectDataStore.
 */
package com.pelvara.app.oa.projects.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.app.oa.projects.ProjectMemberDetailActivity;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.ProjectUserMeta;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.PinyinUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMemberController {

    /**
     * Sent as the "id" field of every request body, and converted with StringUtils.toLong for the
     * ids carried by posted events.
     */
    public String projectId;
    /**
     * Ordered leaders first, then participators, whenever it is rebuilt from a project;
     * getMembers, getMemberIds, filterMembers and the removeMember callback all work from this
     * same list.
     */
    public ArrayList<UserMeta> members;
    /**
     * Read and modified without null checks, so it must be non-null; updateFromResponse clears and
     * refills the caller's list object itself, and setMemberLeader and removeMember change it
     * after their operations.
     */
    public ArrayList<Long> leaderIds;
    /**
     * Keyed by member id string; it stays null until setMemberStatuses or putMemberStatus is
     * called, and getMemberStatus falls back to the default status while it is null or lacks an
     * entry.
     */
    public Map<String, ProjectModel.MemberProjectStatus> memberStatuses;
    /**
     * Value handed to the ProjectUtils checks in canQuit, canRemove, hasManagePermission and
     * isCurrentUserAdmin; updateFromResponse replaces it with the project's value.
     */
    public long userPermission;
    /**
     * Chooses team endpoints and labels instead of project ones in setMemberLeader, quitProject,
     * deleteMember and the permission and label getters.
     */
    public boolean teamMode;
    public String text;


    // 项目成员列表
    public ProjectMemberController(String projectId, ArrayList<Long> leaderIds, long userPermission, boolean teamMode) {
        // Starts with an empty member list; text and memberStatuses stay null until set.
        members = new ArrayList<>();
        this.projectId = projectId;
        this.userPermission = userPermission;
        this.leaderIds = leaderIds;
        this.teamMode = teamMode;
    }

    public ProjectMemberController(ArrayList<UserMeta> members, String projectId, ArrayList<Long> leaderIds, String text, long userPermission, boolean teamMode) {
        // Stores the caller's list reference rather than a copy, so later clear and addAll calls
        // here also change the caller's list.
        this.members = members;
        this.projectId = projectId;
        this.leaderIds = leaderIds;
        this.text = text;
        this.userPermission = userPermission;
        this.teamMode = teamMode;
    }

    /**
     * Sends the project-mode removal PUT, tagged with the activity. On success the returned
     * project replaces the local state before the event and the callback run. On failure only a
     * toast is shown and the activity's dialog is dismissed, and callback is not called.
     */
    private void sendRemoveProjectMember(final String url, final BaseActivity activity, final JSONObject params, final String memberId, final Callback callback) {
        BaseRequest req = PelvaraRestClient.put(url);
        req.tag(activity);
        ((PutRequest) req).body(params.toString());
        //noinspection unchecked
        ((PutRequest) req).execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {

            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                // State is refreshed first, so the callback and anything reading the controller or
                // ProjectDataStore after the event see the new member list.
                updateFromResponse(response);
                EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId), StringUtils.toLong(memberId)));
                callback.call(null);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                activity.dismissDialog();
            }
        });
    }

    /**
     * Same request flow as sendRemoveProjectMember, for team mode, but the TeamModel in the reply
     * is not read, so members and leaderIds are left unchanged here.
     */
    private void sendRemoveTeamMember(final String url, final BaseActivity activity, final JSONObject params, final String memberId, final Callback callback) {
        BaseRequest req = PelvaraRestClient.put(url);
        req.tag(activity);
        ((PutRequest) req).body(params.toString());
        //noinspection unchecked
        ((PutRequest) req).execute(new WbgResponseCallback<WbgResponse<TeamModel>>() {

            @Override
            public void onSuccess(WbgResponse<TeamModel> response) {
                EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId), StringUtils.toLong(memberId)));
                callback.call(null);
            }

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                activity.dismissDialog();
            }
        });
    }

    /**
     * Applies a server reply: the project, even a null one, goes into ProjectDataStore. Then
     * members becomes leadersInfo followed by participatorsInfo, and leaderIds becomes the leaders
     * array. Example: leadersInfo [A], participatorsInfo [B, C] and leaders [7] give members [A,
     * B, C] and leaderIds [7].
     */
    private void updateFromResponse(WbgResponse<ProjectModel> response) {
        ProjectModel project = response.data;
        ProjectDataStore.getInstance().setProject(project);
        // Both lists are cleared before the null check, so a null project leaves them empty while
        // userPermission keeps its old value.
        members.clear();
        leaderIds.clear();
        if (project != null) {
            if (project.leadersInfo != null) {
                members.addAll(project.leadersInfo);
            }
            if (project.leaders != null) {
                leaderIds.addAll(Arrays.asList(project.leaders));
            }

            if (project.participatorsInfo != null) {
                members.addAll(project.participatorsInfo);
            }
            userPermission = project.userPermission;
        }
    }

    /**
     * Converts each meta's id with StringUtils.toLong, keeping the order; a null list gives an
     * empty list, not null.
     */
    public static ArrayList<Long> toUserIds(List<UserMeta> userMetas) {
        ArrayList<Long> ids = new ArrayList<>();
        if (userMetas == null) {
            return ids;
        }
        for (UserMeta userMeta : userMetas) {
            ids.add(StringUtils.toLong(userMeta.id));
        }
        return ids;
    }

    /**
     * Null or empty text gives an empty string; otherwise spaces are stripped from the pinyin so a
     * keyword's pinyin can match inside a name's pinyin regardless of spacing.
     */
    private String pinyinOf(String text) {
        return !TextUtils.isEmpty(text) ? PinyinUtils.toPinyin(text).replace(" ", "") : "";
    }

    /**
     * A member matches if its full name contains the keyword as typed, or its pinyin contains the
     * keyword's pinyin. keyword and each fullname must be non-null, because String.contains is
     * called with and on them. An empty keyword matches every member, since any string contains
     * the empty string.
     */
    public List<UserMeta> filterMembers(String keyword) {
        List<UserMeta> list = new ArrayList<>();
        for (UserMeta meta : members) {
            if (meta.fullname.contains(keyword) || pinyinOf(meta.fullname).contains(pinyinOf(keyword))) {
                list.add(meta);
            }
        }
        return list;
    }

    public void setMemberStatuses(Map<String, ProjectModel.MemberProjectStatus> memberStatuses) {
        this.memberStatuses = memberStatuses;
    }

    /**
     * Rebuilds members only when the project and its leadersInfo are non-null; otherwise the list
     * is left as it was. Unlike updateFromResponse, it leaves leaderIds, userPermission and
     * ProjectDataStore untouched.
     */
    public void refreshMembers(ProjectModel project) {
        if (project != null && project.leadersInfo != null) {
            members.clear();
            members.addAll(project.leadersInfo);
            ArrayList<UserMeta> participatorsInfo = project.participatorsInfo;
            if (participatorsInfo != null) {
                members.addAll(participatorsInfo);
            }
        }
    }

    /**
     * Creates the map on first use; a second status for the same id replaces the first.
     */
    public void putMemberStatus(String memberId, ProjectModel.MemberProjectStatus status) {
        if (memberStatuses == null) {
            memberStatuses = new HashMap<>();
        }
        memberStatuses.put(memberId, status);
    }

    /**
     * Opens the contact book for multi-selection with no members preselected; the chosen contacts
     * are reported through iSelect, not through this controller.
     */
    public void openAddMemberPicker(BaseActivity activity, ContactBookParam.ISelect iSelect) {
        ContactBookActivity.runActivity(activity, ContactBookParam.buildMultiSelectParam("添加项目成员", new ArrayList<>(), iSelect));
    }

    /**
     * Adds members via the project endpoint whatever teamMode is, and a null id list is sent as
     * empty. On success the reply is applied with updateFromResponse, a member-update event is
     * posted and callback gets true. On failure a toast is shown and callback gets false.
     */
    public void addMembers(List<Long> memberIds, int type, String role, final Callback<Boolean> callback) {
        if (memberIds == null) memberIds = new ArrayList<>();
        JSONObject body = new JSONObject();
        try {
            body.put("id", projectId);
            body.put("memberIds", Contact.buildJsonIds(memberIds));
            body.put("type", type);
            body.put("role", role);
        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with the fields put so
            // far.
            e.printStackTrace();
        }
        // Unlike the removal requests, this one is not tagged with an activity.
        BaseBodyRequest req = PelvaraRestClient.put("project/projects/member/add");
        req.body(body.toString());
        //noinspection unchecked
        ((PutRequest) req).execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {

            @Override
            public void onError(String code, String message) {
                App.showToast(message);
                callback.call(false);
            }

            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                updateFromResponse(response);
                EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
                callback.call(true);
            }
        });
    }

    /**
     * Sends a role change for one member. The role string is sent as given, together with the type
     * derived from it: for example "-1" gives type 1 and "5" gives type 3. Callback gets true
     * after updateFromResponse and the member-update event, or false just before the error toast.
     */
    public void updateMemberRole(Long memberId, String role, final Callback<Boolean> callback) {
        JSONObject body = new JSONObject();
        JsonHelp.put(body, "id", projectId);
        JsonHelp.put(body, "memberId", memberId);
        // "-1" is the leader, "-2" a plain member, anything else a custom role
        if (TextUtils.equals(role, "-1")) {
            JsonHelp.put(body, "type", 1);
        } else if (TextUtils.equals(role, "-2")) {
            JsonHelp.put(body, "type", 2);
        } else {
            JsonHelp.put(body, "type", 3);
        }
        JsonHelp.put(body, "role", role);

        BaseBodyRequest req = PelvaraRestClient.put("project/projects/identify/update");
        req.body(body.toString());
        //noinspection unchecked
        ((PutRequest) req).execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
            @Override
            public void onSuccess(WbgResponse<ProjectModel> response) {
                updateFromResponse(response);
                EventBus.getDefault().post(OnProjectChangedEvent.projectMemberUpdate(StringUtils.toLong(projectId)));
                callback.call(true);
            }

            @Override
            public void onError(String code, String message) {
                callback.call(false);
                App.showToast(message);
            }
        });
    }

    /**
     * Makes a member a leader (type 1) or a plain member (type 2) through the team or project
     * endpoint, with back handed to putWithCallbacks alongside the request. The success handler
     * edits leaderIds locally instead of reading a reply, then posts a rule event and calls
     * callback.
     */
    public void setMemberLeader(BaseActivity activity, final Long memberId, final boolean leader, @NonNull PelvaraRestClient.FailCallBack back, final Callback callback) {
        try {
            PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void dispatchResult(String method, Object data) {
                    if (leader) {
                        // Checked first, so granting leader twice does not add a duplicate id.
                        if (!isLeaderId(memberId)) {
                            leaderIds.add(memberId);
                        }
                    } else {
                        // memberId is a Long, so this is remove(Object) and drops the first
                        // matching id, not an index.
                        leaderIds.remove(memberId);
                    }
                    EventBus.getDefault().post(OnProjectChangedEvent.projectMemberRule(StringUtils.toLong(projectId), memberId, leader));
                    callback.call(null);
                }
            };
            JSONObject body = new JSONObject();
            JsonHelp.put(body, "id", projectId);
            JsonHelp.put(body, "memberId", memberId);
            JsonHelp.put(body, "type", leader ? 1 : 2);
            PelvaraRestClient.putWithCallbacks(activity, teamMode ? "project/projects/team/identify/update" : "project/projects/identify/update", null, body.toString(), successCallBack, back);
        } catch (Exception e) {
            // Any exception while building or sending is logged under the activity's class name
            // and swallowed, so callback is not called from here.
            PelvaraLog.error(activity.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the project id is sent. memberId is used only in the removal event posted on success,
     * and the local member lists are not changed.
     */
    public void quitProject(BaseActivity activity, final String memberId, @NonNull PelvaraRestClient.FailCallBack back, final Callback callback) {
        try {
            PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
                @Override
                public void dispatchResult(String method, Object data) {
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(projectId), StringUtils.toLong(memberId)));
                    callback.call(null);
                }
            };
            JSONObject body = new JSONObject();
            JsonHelp.put(body, "id", projectId);
            PelvaraRestClient.putWithCallbacks(activity, teamMode ? "project/projects/team/member/quit" : "project/projects/member/quit", null, body.toString(), successCallBack, back);
        } catch (Exception e) {
            PelvaraLog.error(activity.getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list of numeric ids, or an empty one if members is null.
     */
    public ArrayList<Long> getMemberIds() {
        return members != null ? toUserIds(members) : new ArrayList<Long>();
    }

    /**
     * Falls back to MemberProjectStatus.getDefault() for an empty id, a null or empty map, a
     * missing key or a null stored value.
     */
    public ProjectModel.MemberProjectStatus getMemberStatus(String memberId) {
        if (!TextUtils.isEmpty(memberId) && memberStatuses != null && !memberStatuses.isEmpty() && memberStatuses.containsKey(memberId) && memberStatuses.get(memberId) != null) {
            return memberStatuses.get(memberId);
        }
        return ProjectModel.MemberProjectStatus.getDefault();
    }

    /**
     * Returns the live list, so changes made through it show up in the controller.
     */
    public ArrayList<UserMeta> getMembers() {
        return members;
    }

    public String getQuitText() {
        return teamMode ? "退出团队" : "退出项目";
    }

    public String getRemoveText() {
        return teamMode ? "从团队中移除" : "从项目中移除";
    }

    // returns {role, roleName}
    public String[] getMemberRoleInfo(Long memberId) {
        String[] roleInfo = new String[2];
        if (leaderIds.contains(memberId)) {
            roleInfo[0] = "-1";
            roleInfo[1] = "项目负责人";
        }
        ProjectModel project = ProjectDataStore.getInstance().getProject();
        if (project != null) {
            if (project.roleList != null && project.roleList.size() > 0) {
                for (ProjectUserMeta userMeta : project.roleList) {
                    // roleList ids are strings, so the numeric id is compared through
                    // String.valueOf.
                    if (TextUtils.equals(userMeta.id, String.valueOf(memberId))) {
                        roleInfo[0] = userMeta.role;
                        roleInfo[1] = userMeta.roleName;
                        return roleInfo;
                    }
                }
            }
            if (project.participators != null && Arrays.asList(project.participators).contains(memberId)) {
                roleInfo[0] = "-2";
                roleInfo[1] = "项目成员";
            }
        }
        return roleInfo;
    }

    /**
     * In team mode only leaderIds decides between the admin and member labels; in project mode the
     * name from getMemberRoleInfo is returned, and it may be null.
     */
    public String getMemberRoleName(Long memberId) {
        boolean isLeader = leaderIds.contains(memberId);
        return teamMode ? isLeader ? "团队管理员" : "团队成员" : getMemberRoleInfo(memberId)[1];
    }

    public long getUserPermission() {
        return userPermission;
    }

    /**
     * Like the other permission checks, this reads userPermission, which updateFromResponse
     * refreshes; teamMode selects the team rule or the project rule.
     */
    public boolean hasManagePermission() {
        return teamMode ? ProjectUtils.canAddTeamMembers(getUserPermission()) : ProjectUtils.canAddMember(getUserPermission());
    }

    public boolean isLeader(Long memberId) {
        return leaderIds.contains(memberId);
    }

    public boolean isCurrentUser(String userId) {
        return Account.getInstance().isCurrentUserId(userId);
    }

    /**
     * Same check as isLeader, but it takes a primitive, which is boxed to Long for contains.
     */
    public boolean isLeaderId(long memberId) {
        return leaderIds.contains(memberId);
    }

    public boolean canQuit() {
        return teamMode ? ProjectUtils.canQuitTeam(getUserPermission()) : ProjectUtils.canQuitProject(getUserPermission());
    }

    public boolean canRemove() {
        return teamMode ? ProjectUtils.canRemoveTeamMembers(getUserPermission()) : ProjectUtils.canRemoveMember(getUserPermission());
    }

    public boolean isCurrentUserAdmin() {
        return teamMode ? ProjectUtils.canUpdateTeamMemberSide(getUserPermission()) : ProjectUtils.canSetMember(getUserPermission());
    }

    /**
     * Passes this controller itself to the detail screen.
     */
    public void openMemberDetail(Context context, UserMeta member) {
        ProjectMemberDetailActivity.runActivity(context, member, this);
    }

    /**
     * Local-only removal with no request: drops the id from leaderIds by value and every member
     * entry with that id, then hands the live members list to callback.
     */
    public void removeMember(long memberId, final Callback<List<UserMeta>> callback) {
        // The long argument boxes to Long, so this calls remove(Object) and removes a value, not
        // the element at an index.
        leaderIds.remove(memberId);
        // Walking backwards keeps the indexes of unvisited entries valid as entries are removed,
        // so every duplicate is caught.
        for (int i = members.size() - 1; i >= 0; i--) {
            if (StringUtils.toLong(members.get(i).id) == memberId) {
                members.remove(i);
            }
        }
        callback.call(members);
    }

    /**
     * Picks the team or project removal endpoint and sender by teamMode; both send the project id
     * and member id as "id" and "memberId".
     */
    public void deleteMember(BaseActivity activity, final String memberId, final Callback callback) {
        String apiUrl = teamMode ? "project/projects/team/member/remove" : "project/projects/member/delete";
        JSONObject params = new JSONObject();
        JsonHelp.put(params, "id", projectId);
        JsonHelp.put(params, "memberId", memberId);
        if (teamMode) {
            sendRemoveTeamMember(apiUrl, activity, params, memberId, callback);
        } else {
            sendRemoveProjectMember(apiUrl, activity, params, memberId, callback);
        }
    }

}
