/*
 * Shows a project team's members and its projects, either for one team or by letting the user pick
 * from all of their teams. With an id from a deep-link intent it fetches that team's detail at
 * once. Otherwise it fetches the team list and puts a picker in the title, and each pick sets
 * teamId and fetches that team's detail. Each detail response is kept in teamInfo and
 * teamPermission, from which the member strip, the member count and the project list are rebuilt.
 * EventBus project events trigger silent reloads, and contacts picked in the contact book are sent
 * to the server as team members.
 */
package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.projects.adapter.ProjectListAdapter;
import com.pelvara.app.oa.projects.data.ProjectMemberController;
import com.pelvara.app.oa.projects.event.OnProjectChangedEvent;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TeamModel;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.app.oa.projects.view.HorizontalMembersView;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CategorySelector;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectTeamInfoActivity extends BaseActivity implements ContactBookParam.ISelect{

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.mViewAll)
    TextView mViewAll;

    @BindView(R.id.mRightArrow)
    ImageView mRightArrow;

    @BindView(R.id.view_members)
    HorizontalMembersView mMembersView;

    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;

    @BindView(R.id.list_view)
    ExpandableListView mProjectsView;

    /**
     * Rebuilt on every detail bind with leaders first, then participators; the same list object is
     * handed to the member strip and to the all-members screen.
     */
    private ArrayList<UserMeta> members;

    /**
     * Set only when the intent carries the deep-link flag; it makes each bind replace the toolbar
     * title with the team's title.
     */
    private boolean fromDeepLink;
    private String teamId;
    private JSONObject teamInfo;
    /**
     * Holds 0 until the first detail response arrives, then takes the response's "teamPermission"
     * value.
     */
    private long teamPermission;  // 团队权限

    /**
     * Adds no extras, so teamId stays null and onCreate takes the team-list branch.
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, ProjectTeamInfoActivity.class));
    }

    /**
     * Creating the list here keeps members non-null before any response or click touches it.
     */
    public ProjectTeamInfoActivity() {
        members = new ArrayList<>();
    }

    /**
     * Runs when a single member in the strip is tapped; taps before the first detail response are
     * ignored because leader ids come from teamInfo.
     */
    private com.pelvara.lib.sdk.utils.Callback<UserMeta> memberCallback = new com.pelvara.lib.sdk.utils.Callback<UserMeta>() {
        @Override
        public void call(UserMeta meta) {
            if (teamInfo == null) {
                return;
            }
            JSONArray leaderIds = JsonHelp.getJSONArray(teamInfo, "leaders");
            ArrayList<Long> leaderList = new ArrayList<>();
            for (int i = 0;i < leaderIds.length(); i++){
                leaderList.add(JsonHelp.getLong(leaderIds, i + ""));
            }

            // This local shadows the teamId field and reads the id from the loaded response
            // instead.
            String teamId = JsonHelp.getString(teamInfo, "id");
            ProjectMemberController controller = new ProjectMemberController(teamId, leaderList, teamPermission, true);
            ProjectMemberDetailActivity.runActivity(ProjectTeamInfoActivity.this, meta, controller);
        }
    };

    /**
     * Opens the full member screen with the current members list, the leader ids and the team
     * permission; nothing happens until team detail has loaded.
     */
    @OnClick(R.id.mRightArrow)
    public void OnClick(View view){
        if (teamInfo == null) {
            return;
        }

        JSONArray leaderIds = JsonHelp.getJSONArray(teamInfo, "leaders");

        ArrayList<Long> leaderList = new ArrayList<>();
        for (int i = 0;i < leaderIds.length(); i++){
            leaderList.add(JsonHelp.getLong(leaderIds, i + ""));
        }

        ProjectMemberController controller = new ProjectMemberController(members, JsonHelp.getString(teamInfo, "id"), leaderList,
                getString(R.string.team_member), teamPermission, true);
        ProjectMembersActivity.runActivity(this, controller);
    }

    /**
     * Ids that do not resolve to a valid user are dropped, so three ids with one unknown user give
     * two metas.
     */
    ArrayList<UserMeta> parseUserMetas(JSONArray array) {
        ArrayList<UserMeta> metas = new ArrayList<>();
        for (int i = 0; i < array.length(); i ++) {
            long id = JsonHelp.getLong(array, i+"");
            UserObj user = UserObj.fromUserId(id);
            if (UserObj.isValidUser(user)) {
                UserMeta meta = UserMetaUtils.toUserMeta(user);
                metas.add(meta);
            }
        }
        return metas;
    }

    /**
     * Does nothing while no team is chosen, so events that arrive on the list page before a pick
     * cause no request.
     */
    void loadTeamDetail(boolean showLoading) {
        if (teamId == null) return;

        if (showLoading) {
            showDialog();
        }
        PelvaraRestClient.SuccessCallBack successCallBack = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String extra, JSONObject response) {
                // The whole response replaces teamInfo, so every later click and bind reads this
                // latest copy.
                teamInfo = response;
                teamPermission = JSONUtils.getLong(teamInfo, "teamPermission");
                bindTeamDetail();
                // Called even when showLoading was false and no dialog was opened.
                dismissDialog();
            }
        };
        PelvaraRestClient.FailCallBack failCallBack = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int i, String code, String error) {
                dismissDialog();
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                // On this error code the activity posts a member-removal event for the current
                // user on this team, then closes itself.
                if (TextUtils.equals(code, "60000")) {
                    EventBus.getDefault().post(OnProjectChangedEvent.projectRemoveMember(StringUtils.toLong(teamId), ContactDoc.getUserIdLong()));
                    finish();
                }
            }
        };
        PelvaraRestClient.getWithCallbacks(this, "project/projects/team/" + teamId, null, successCallBack, failCallBack);
    }

    /**
     * Member count and member strip come from the same response but can differ: the label counts
     * raw ids in both arrays, while the strip holds only ids that resolved to valid users.
     */
    void bindTeamDetail() {
        if(teamInfo == null) return;
        JSONArray projects = JsonHelp.getJSONArray(teamInfo, "projects");

        if (fromDeepLink) {
            setTitle(JsonHelp.getString(teamInfo, "title"));
        }

        JSONArray participators = JsonHelp.getJSONArray(teamInfo, "participators");
        JSONArray leaders = JsonHelp.getJSONArray(teamInfo, "leaders");
        mViewAll.setText("团队成员 " + (participators.length() + leaders.length()));

        //先加负责人, 再加队员
        ArrayList<UserMeta> lList = parseUserMetas(leaders);
        // Clearing first keeps repeated reloads from piling duplicates onto the shared list.
        members.clear();;
        members.addAll(lList);

        ArrayList<UserMeta> dList = parseUserMetas(participators);
        members.addAll(dList);

        mMembersView.setMembers(hasTeamPermission(), members, this, "添加团队成员", memberCallback);

        if (projects.length() > 0) {
            mProjectsView.setVisibility(View.VISIBLE);
            ArrayList<String> headers = new ArrayList<>(1);
            // The header string must equal the map key below, because the adapter looks up a
            // group's children by its header.
            headers.add("团队项目`" + teamId);

            int len = projects.length();
            List<ProjectModel> teams = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject team = projects.optJSONObject(i);
                ProjectModel model = Convert.fromJson(team.toString(), ProjectModel.class);
                teams.add(model);
            }
            HashMap<String, List<ProjectModel>> map = new HashMap<>(1);
            String key = "团队项目`" + teamId;
            map.put(key, teams);
            ProjectListAdapter adapter = new ProjectListAdapter(this, headers, map);
            mProjectsView.setAdapter(adapter);
            // There is exactly one group here, so expanding group 0 on each pass opens the only
            // project list.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                mProjectsView.expandGroup(0); // 展开项目列表
            }
        } else {
            mProjectsView.setVisibility(View.GONE);
        }
    }

    /**
     * The result is passed into every setMembers call together with the add-member label.
     */
    private boolean hasTeamPermission() {
        return ProjectUtils.canAddTeamMembers(teamPermission);
    }

    /**
     * ButterKnife must bind before any view field is used, and the empty view is set up before
     * either load so its callbacks find it already configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_team_info_activity);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Only a deep-link intent supplies a team id; without the flag any "id" extra is ignored.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            teamId = intent.getStringExtra("id");
            fromDeepLink = true;
        }

        initToolbar();

            setTitle("团队项目");

        mProjectsView.setGroupIndicator(null);
        mProjectsView.setChildIndicator(null);
        // The button stays hidden; its listener builds a TeamModel from teamInfo's id and title to
        // open the project screen.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TeamModel model = new TeamModel();
                model.id = JsonHelp.getLong(teamInfo, "id");
                model.title = JsonHelp.getString(teamInfo, "title");
                startActivity(ProjectActivity.getIntent(ProjectTeamInfoActivity.this, model));
            }
        });
        setupEmptyView();
        if (TextUtils.isEmpty(teamId)) {
            // 广义团队列表页面
            loadTeamList();
        } else {
            // 狭义团队详情页面
            loadTeamDetail(true);
        }
    }

    // 广义团队列表页面
    private void loadTeamList() {
        // Failure and an empty or null list both lead to the same result: the empty view shows and
        // the scroll content hides.
        PelvaraRestClient.get("project/projects/team/list").execute(new WbgResponseCallback<WbgResponse<List<TeamModel>>>() {

            @Override
            public void onError(String errorCode, String errorMsg) {
                mEmptyView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(WbgResponse<List<TeamModel>> response) {
                if (response == null || CollectionUtils.isEmpty(response.data)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                } else {
                    showTeamSelector(response.data);
                    mEmptyView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupEmptyView() {
        mEmptyView.setTitle(getString(R.string.project_no_data));
        mEmptyView.setImage(R.drawable.empty_project);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Each item's type is its index in teams, so onTypeChanged maps the picked type straight back
     * with teams.get(type).
     */
    private void showTeamSelector(final List<TeamModel> teams) {
        // title选项选择
        setTitle("");
        final TextView titleView = findViewById(R.id.custom_title);
        titleView.setVisibility(View.VISIBLE);
        ArrayList<CategorySelector.CategoryItem> categoryItemList = new ArrayList<>(teams.size() + 1);
        for (int i = 0; i < teams.size(); i++) {
            TeamModel t = teams.get(i);
            CategorySelector.CategoryItem item = new CategorySelector.CategoryItem(i, t.title);
            categoryItemList.add(item);
        }
        CategorySelector selector = new CategorySelector(this, titleView, categoryItemList,
                new CategorySelector.OnTypeChangedListener() {
                    @Override
                    public void onTypeChanged(int type, String title) {
                        titleView.setText(title);
                        // Setting teamId here switches the activity into single-team mode, so
                        // later events and member updates target this team.
                        teamId = String.valueOf(teams.get(type).id);
                        loadTeamDetail(true);
                    }
                });
        // Asks the selector to select the first team; the listener above sets teamId and loads
        // detail.
        selector.select(0, true);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so a destroyed activity no longer receives project
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(OnProjectChangedEvent event) {
        if (event == null) return;
        // List-change and delete events reload whatever team is shown; the remaining types apply
        // only when the event's projectId equals the current teamId.
        if (event.type == OnProjectChangedEvent.PROJECT_LIST_CHANGED) {
            loadTeamDetail(false);
        } else if (event.type == OnProjectChangedEvent.PROJECT_DELETED){
            loadTeamDetail(false);
        } else if (StringUtils.toLong(teamId) == event.projectId){
            if (event.type == OnProjectChangedEvent.PROJECT_MEMBER_RULE) {
                loadTeamDetail(false);
            } else if (event.type == OnProjectChangedEvent.PROJECT_MEMBER_REMOVE) {
                // If the removed member is the current user the screen closes; otherwise the team
                // is reloaded to show the smaller membership.
                if (event.memberId == ContactDoc.getUserIdLong()) {
                    finish();
                } else {
                    loadTeamDetail(false);
                }
            } else if (event.type == OnProjectChangedEvent.PROJECT_MEMBER_UPDATE) {
                loadTeamDetail(false);
            }
        }
    }

    /**
     * An empty pick sends no request and leaves the UI as it is.
     */
    void addMembers(final List<UserMeta> users) {
        if (users.size() == 0) return;
        JSONArray userUids = new JSONArray();
        for (UserMeta user : users) {
            JsonHelp.append(userUids, user.id);
        }
        JSONObject param = new JSONObject();
        JsonHelp.put(param, "id", teamId);
        JsonHelp.put(param, "memberIds", userUids);
        // The request carries the team id, the picked user ids as "memberIds" and a fixed "type"
        // of 2.
        JsonHelp.put(param, "type", 2);
        showDialog();
        PelvaraRestClient.SuccessCallBack success = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void dispatchResult(String s, Object result) {
                dismissDialog();
                // After success the members list holds exactly the users from this call, and the
                // count label is set to their number, e.g. three picked users show a count of 3.
                members.clear();
                members.addAll(users);
                mMembersView.setMembers(hasTeamPermission(), members, ProjectTeamInfoActivity.this, "添加团队成员", memberCallback);
                mViewAll.setText("团队成员 " + members.size());
            }
        };
        PelvaraRestClient.putWithCallbacks(this, "project/projects/team/member/update", null, param.toString(), success, createFailCallback());
    }

    /**
     * Turns the picked contact ids into user metas and passes them on; it always returns true.
     */
    @Override
    public boolean onSelect(List<Long> contactDocList, int category) {
        List<UserMeta> users = UserMetaUtils.toUserMetaList(ContactDoc.getInstance().getContactsFromCollection(contactDocList));
        addMembers(users);
        return true;
    }
}
