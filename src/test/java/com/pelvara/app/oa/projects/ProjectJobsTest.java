package com.pelvara.app.oa.projects;

import static com.pelvara.app.oa.projects.ProjectsFixture.link;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.projects.contract.ContractMainActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The project jobs from the app's start: the projects home, creating a project, one project's
 * home and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private StandInServer server;
    private JsonObject me;

    /**
     * Runs inside the StandIn rule, so the rule is already applied when signIn is called.
     */
    @Before
    public void signIn() throws Exception {
        standIn.signIn();
        server = standIn.server();
        me = standIn.me();
    }

    /**
     * The list of the projects home's project tab. Robolectric's TabHost keeps the tabs' intents
     * without starting them: the tab's screen is opened here as the TabHost would start it.
     */
    private static ExpandableListView projectList(ProjectMainActivity home) {
        // The shadow holds each tab's spec, including the intent it would start.
        ShadowTabHost tabs = Shadow.extract(home.getTabHost());
        // Opening the "project" tab's intent with StandIn.open builds the ProjectsActivity the
        // TabHost never starts.
        ProjectsActivity projects = (ProjectsActivity) StandIn.open(
                ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag("project"))).getContentAsIntent());
        // The list is read from this separately opened screen, not from the home.
        return (ExpandableListView) projects.findViewById(R.id.listview);
    }

    @Test
    public void theProjectsHomeListsMyProjectsAndItsContractTab() {
        ProjectsFixture.project(server, me, "新产品研发");
        ProjectMainActivity home = (ProjectMainActivity) StandIn.open(link("wbg://project"));
        final ExpandableListView list = projectList(home);
        // The project list is ready once it has one group holding exactly the one seeded project.
        StandIn.await("the project list", () -> list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("新产品研发", ((ProjectModel) adapter.getChild(0, 0)).title);

        ShadowTabHost tabs = Shadow.extract(home.getTabHost());
        // Clicking the contract tab view only switches the TabHost; the check after it reads the
        // tab's intent, which names ContractMainActivity without starting it.
        home.findViewById(R.id.tab_contract).performClick();
        assertEquals("contract", home.getTabHost().getCurrentTabTag());
        assertEquals(ContractMainActivity.class.getName(), ((ShadowTabHost.ShadowTabSpec) Shadow.extract(
                tabs.getSpecByTag("contract"))).getContentAsIntent().getComponent().getClassName());
    }

    @Test
    public void aNewProjectIsCreatedAndOpened() {
        ProjectActivity create = (ProjectActivity) StandIn.open(link("wbg://project/create"));
        ((EditText) create.findViewById(R.id.name_edit)).setText("新产品研发");
        // tv_right is the save action on the create screen.
        Screen.tap(create, R.id.tv_right);
        StandIn.await("the new project", () -> server.find("projects", "title", "新产品研发") != null);
        JsonObject project = server.find("projects", "title", "新产品研发");
        // leaders is stored as a JSON array holding only the creator's id; an id of 7 reads back
        // as [7].
        assertEquals("[" + StandInServer.str(me, "id") + "]", project.get("leaders").toString());
        Intent detail = StandIn.startedBy(create);
        // After saving, the create screen links to the new project's detail page using the id the
        // server gave it.
        assertEquals("wbg://project/detail?projectId=" + StandInServer.str(project, "id"), detail.getDataString());
    }

    @Test
    public void aProjectIsCopiedWithItsBoardsAndATypeOfTheCompanyAndTheCopyIsListed() {
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发");
        JsonObject board = new JsonObject();
        board.addProperty("projectId", StandInServer.str(project, "id"));
        board.addProperty("title", "需求分析");
        // One board on the source project, to be found again under the copy's id.
        server.insert("boards", board);
        // a project type that the company's web admin made
        JsonObject type = new JsonObject();
        type.addProperty("orgId", StandInServer.str(me, "orgId"));
        type.addProperty("name", "研发项目");
        type.addProperty("type", 1);
        // A company type inserted before the settings open, so the type picker can list it.
        server.insert("projectTypes", type);
        ProjectSettingActivity settings = (ProjectSettingActivity) StandIn.open(
                link("wbg://project/setting?projectId=" + StandInServer.str(project, "id")));
        // The copy row is tapped only once it is shown, after the settings have loaded.
        StandIn.await("the copy row", () -> settings.findViewById(R.id.project_copy_layout).isShown());
        settings.findViewById(R.id.project_copy_layout).performClick();
        ProjectCopySelectActivity parts = (ProjectCopySelectActivity) StandIn.open(StandIn.startedBy(settings));
        // OK with the parts as the page starts.
        parts.findViewById(R.id.ok_btn).performClick();
        ProjectSubCreateActivity form = (ProjectSubCreateActivity) StandIn.open(StandIn.startedBy(parts));
        // The type row starts a single-choice picker; pick keeps that intent so its result can be
        // handed back.
        form.findViewById(R.id.type_item).performClick();
        Intent pick = StandIn.startedBy(form);
        ProjectSingleActivity types = (ProjectSingleActivity) StandIn.open(pick);
        RecyclerView typeList = types.findViewById(R.id.recycleView);
        assertTrue(ProjectsFixture.rows(typeList).contains("研发项目"));
        // Index 1 must be the company's type row for the later type check to pass.
        ProjectsFixture.row(typeList, 1).findViewById(R.id.rootView).performClick();
        // The picker's result reaches the form only through this hand-off.
        shadowOf(form).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        StandIn.await("the type", () -> ProjectsFixture.texts(form.findViewById(R.id.type_item)).contains("研发项目"));
        // Replies are drained so the form is settled before the name is typed over.
        StandIn.awaitReplies();
        ((EditText) form.findViewById(R.id.name_edit)).setText("新产品研发二期");
        Screen.tap(form, R.id.tv_right);

        // Saving the copy starts the CopyProjectActivity confirmation, whose text is the copy_txt1
        // format filled with the new name.
        CopyProjectActivity done = (CopyProjectActivity) StandIn.open(StandIn.startedBy(form));
        assertEquals(done.getString(R.string.project_copy_txt1, "新产品研发二期"),
                ((android.widget.TextView) done.findViewById(R.id.copy_txt2)).getText().toString());
        JsonObject copy = server.find("projects", "title", "新产品研发二期");
        // The copy's board is found by the copy's own id, proving boards were duplicated, not
        // shared.
        assertEquals("需求分析", StandInServer.str(server.find("boards", "projectId", StandInServer.str(copy, "id")), "title"));
        // The copy keeps the type picked in the form, stored as the type row's id.
        assertEquals(StandInServer.str(type, "id"), StandInServer.str(copy, "type"));
        ExpandableListView list = projectList((ProjectMainActivity) StandIn.open(link("wbg://project")));
        // Still one group, now with two children: the original and the copy.
        StandIn.await("the copy listed", () -> list.getExpandableListAdapter().getGroupCount() == 1
                && list.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals("新产品研发二期", ((ProjectModel) list.getExpandableListAdapter().getChild(0, 1)).title);
    }

    @Test
    public void aProjectOfATypeWithCustomFieldsKeepsItsTypeAndValuesWhenShownEditedAndCopied() throws Exception {
        // a type of the company's web admin with a stage to choose (无, 立项, 实施), a required text and a number
        JsonObject type = new JsonObject();
        type.addProperty("orgId", StandInServer.str(me, "orgId"));
        type.addProperty("name", "研发项目");
        type.addProperty("type", 1);
        // Three custom fields: a stage keyed projectStage whose options have ids 21 and 22, a
        // required text and a number. The picker indices used below count the leading empty
        // choice, so index 2 means the second option (id 22) and index 1 the first (id 21).
        type.add("halfCustomFields", new com.google.gson.JsonParser().parse("[{\"id\":11,\"level\":2,\"name\":\"项目阶段\","
                + "\"keyName\":\"projectStage\",\"type\":4,\"dictList\":[{\"id\":21,\"name\":\"立项\"},{\"id\":22,\"name\":\"实施\"}]},"
                + "{\"id\":12,\"level\":0,\"name\":\"承建单位\",\"type\":1,\"required\":1},{\"id\":13,\"level\":0,\"name\":\"预算\",\"type\":2}]"));
        server.insert("projectTypes", type);
        ProjectActivity create = (ProjectActivity) StandIn.open(link("wbg://project/create"));
        ((EditText) create.findViewById(R.id.name_edit)).setText("新产品研发");
        // Index 1 picks the inserted type, which makes its custom fields appear.
        ProjectsFixture.pick(create, create.findViewById(R.id.type_item), 1);
        android.view.ViewGroup fields = (android.view.ViewGroup) create.findViewById(R.id.custom_field_layout);
        // One child view per halfCustomFields entry: three.
        StandIn.await("the type's fields", () -> fields.getChildCount() == 3);
        // Index 2 picks the second stage option for the new project.
        ProjectsFixture.pick(create, fields.getChildAt(0), 2);
        ((EditText) fields.getChildAt(1).findViewById(R.id.ed_content)).setText("中港建设三公司");
        ((EditText) fields.getChildAt(2).findViewById(R.id.ed_content)).setText("3600");
        Screen.tap(create, R.id.tv_right);
        StandIn.await("the new project", () -> server.find("projects", "title", "新产品研发") != null);
        String id = StandInServer.str(server.find("projects", "title", "新产品研发"), "id");
        // Creation ends by starting the new project's detail link.
        assertEquals("wbg://project/detail?projectId=" + id, StandIn.startedBy(create).getDataString());

        ProjectSettingActivity settings = (ProjectSettingActivity) StandIn.open(link("wbg://project/setting?projectId=" + id));
        StandIn.await("the info row", () -> settings.findViewById(R.id.project_info_layout).isShown());
        settings.findViewById(R.id.project_info_layout).performClick();
        // The info row starts a ProjectActivity showing the saved project instead of a blank form.
        ProjectActivity info = (ProjectActivity) StandIn.open(StandIn.startedBy(settings));
        android.view.ViewGroup shown = (android.view.ViewGroup) info.findViewById(R.id.custom_field_layout);
        // The stage chosen at creation (index 2) shows once the project has loaded.
        StandIn.await("the stage", () -> ProjectsFixture.texts(shown).contains("实施"));
        assertTrue(ProjectsFixture.texts(info.findViewById(R.id.type_item)).contains("研发项目"));
        assertTrue(Screen.find(shown, "中港建设三公司") != null && Screen.find(shown, "3600") != null);
        // The first tv_right tap turns the info screen into edit mode, so the text and number
        // become EditText.
        Screen.tap(info, R.id.tv_right);
        assertTrue(Screen.find(shown, "中港建设三公司") instanceof EditText && Screen.find(shown, "3600") instanceof EditText);
        // Index 1 now moves the stage to the first option.
        ProjectsFixture.pick(info, shown.getChildAt(0), 1);
        // The second tv_right tap saves the edit.
        Screen.tap(info, R.id.tv_right);
        // The saved stage is the first option's id, 21, as a string.
        StandIn.await("the saved stage", () -> "21".equals(StandInServer.str(server.find("projects", "id", id), "projectStage")));
        StandIn.awaitReplies();
        // After saving, the screen shows the new stage and still holds both custom values.
        assertTrue(ProjectsFixture.texts(shown).contains("立项"));
        assertTrue(Screen.find(shown, "中港建设三公司") != null && Screen.find(shown, "3600") != null);

        Thread.sleep(700); // the settings take a second tap only after 600 ms
        settings.findViewById(R.id.project_copy_layout).performClick();
        ProjectCopySelectActivity parts = (ProjectCopySelectActivity) StandIn.open(StandIn.startedBy(settings));
        parts.findViewById(R.id.ok_btn).performClick(); // with the basic info, as the page starts
        // The copy form starts pre-filled with the source's type, stage and custom values.
        ProjectSubCreateActivity copy = (ProjectSubCreateActivity) StandIn.open(StandIn.startedBy(parts));
        android.view.ViewGroup copied = (android.view.ViewGroup) copy.findViewById(R.id.custom_field_layout);
        StandIn.await("the copied stage", () -> ProjectsFixture.texts(copied).contains("立项"));
        assertTrue(ProjectsFixture.texts(copy.findViewById(R.id.type_item)).contains("研发项目"));
        assertTrue(Screen.find(copied, "中港建设三公司") instanceof EditText && Screen.find(copied, "3600") instanceof EditText);
        Screen.tap(copy, R.id.tv_right);
        // Both projects share the title, so the copy is detected by a second match.
        StandIn.await("the copy", () -> server.findAll("projects", "title", "新产品研发").size() == 2);
        // The second match is taken as the copy.
        JsonObject made = server.findAll("projects", "title", "新产品研发").get(1);
        assertEquals(StandInServer.str(type, "id"), StandInServer.str(made, "type"));
        // The copy keeps the edited stage, 21, not the one the project was created with.
        assertEquals("21", StandInServer.str(made, "projectStage"));
        // The custom text reaches the copy inside projectFieldValue.
        assertTrue(made.get("projectFieldValue").toString().contains("中港建设三公司"));
    }

    @Test
    public void aProjectWithoutNameIsNotSent() {
        ProjectActivity create = (ProjectActivity) StandIn.open(link("wbg://project/create"));
        // Saving with the name left empty.
        Screen.tap(create, R.id.tv_right);
        assertEquals(create.getString(R.string.project_name_empty), ShadowToast.getTextOfLatestToast());
        // No create call was recorded: the empty-name check stops the request before sending.
        assertNull(server.lastCall("POST", "project/projects/create"));
    }

    @Test
    public void newsPostedOnAProjectShowsOnItsHomeAndGoesWhenItsAuthorDeletesItAndTheProjectIsStarred() {
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发");
        ProjectHomeActivity home = (ProjectHomeActivity) StandIn.open(
                link("wbg://project/detail?projectId=" + StandInServer.str(project, "id")));
        // The home's title becomes the project name once the project has loaded.
        StandIn.await("the project", () -> "新产品研发".contentEquals(home.getTitle()));
        home.findViewById(R.id.createPost).performClick();
        ProjectNewsCreateActivity create = (ProjectNewsCreateActivity) StandIn.open(StandIn.startedBy(home));
        ((EditText) create.findViewById(R.id.content_edit)).setText("需求评审已完成");
        // tv_right sends the news; the create screen finishing marks the send as done.
        Screen.tap(create, R.id.tv_right);
        StandIn.await("the post to close", create::isFinishing);
        android.widget.ListView posts = (android.widget.ListView) home.findViewById(R.id.project_post);
        // The home's post list picks up the new news without being reopened.
        StandIn.await("the news", () -> ProjectsFixture.rows(posts).contains("需求评审已完成"));

        // Clicking the news row starts its detail screen from the home.
        Screen.click(home, "需求评审已完成");
        ProjectNewsDetailActivity post = (ProjectNewsDetailActivity) StandIn.open(StandIn.startedBy(home));
        StandIn.await("the post", () -> Screen.shows(post, "需求评审已完成"));
        // The delete entry is reached through the more menu, then confirmed in a MaterialDialog.
        Screen.tap(post, R.id.more);
        Screen.tap(post, R.id.delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the post to close", post::isFinishing);
        // After the delete the home's list drops the row, and the server has no post with that
        // content.
        StandIn.await("the news gone", () -> !ProjectsFixture.rows(posts).contains("需求评审已完成"));
        assertNull(server.find("posts", "content", "需求评审已完成"));

        Screen.tap(home, R.id.action_search);
        // The tap on action_search is what must add a focus row for this project.
        StandIn.await("the star", () -> server.find("focus", "projectId", StandInServer.str(project, "id")) != null);
    }

    @Test
    public void aDeletedProjectClosesItsHomeWithTheServersWord() {
        JsonObject project = ProjectsFixture.project(server, me, "旧项目");
        // The flag is set on the row ProjectsFixture returned, after insertion; the home's load
        // must see it as deleted.
        project.addProperty("deleted", true);
        ProjectHomeActivity home = (ProjectHomeActivity) StandIn.open(
                link("wbg://project/detail?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the page to close", home::isFinishing);
        // The home closes and toasts the server's message instead of showing the project.
        assertEquals("项目不存在或已被删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsArchiveTheProject() {
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发");
        ProjectSettingActivity settings = (ProjectSettingActivity) StandIn.open(
                link("wbg://project/setting?projectId=" + StandInServer.str(project, "id")));
        // Waits for the project GET first, so the archive row reflects the loaded project.
        StandIn.await("the project", () -> server.lastCall("GET", "project/projects/v2.2/{id}") != null);
        StandIn.await("the archive row", () -> settings.findViewById(R.id.project_archive_layout).isShown());
        settings.findViewById(R.id.project_archive_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Archiving goes through a confirmation dialog; only its positive button sends the
        // request.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Status "4" is what the archive leaves on the project row; the archive list test seeds
        // the same value.
        StandIn.await("the archive", () -> "4".equals(StandInServer.str(project, "status")));
        Intent done = StandIn.startedBy(settings);
        // After archiving, the settings start CopyProjectActivity as the result page.
        assertEquals(CopyProjectActivity.class.getName(), done.getComponent().getClassName());
    }

    @Test
    public void aMemberIsMadeALeaderFromTheMembersList() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李工", "13800000002");
        long liId = Long.parseLong(StandInServer.str(li, "id"));
        // The extra id adds the colleague to the project, as a participator, as the final check
        // shows.
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发", liId);
        ProjectSettingActivity settings = (ProjectSettingActivity) StandIn.open(
                link("wbg://project/setting?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the project", () -> settings.findViewById(R.id.project_member_layout).isShown());
        settings.findViewById(R.id.project_member_layout).performClick();
        ProjectMembersActivity members = (ProjectMembersActivity) StandIn.open(StandIn.startedBy(settings));
        android.widget.ListView list = (android.widget.ListView) members.findViewById(R.id.mListView);
        // The members list holds the colleague's row as soon as the screen opens.
        assertTrue(ProjectsFixture.rows(list).contains("李工"));

        // Position 1 must be the colleague's row for the role change to land on them.
        list.performItemClick(null, 1, 1);
        ProjectMemberDetailActivity detail = (ProjectMemberDetailActivity) StandIn.open(StandIn.startedBy(members));
        detail.findViewById(R.id.mRoleRow).performClick();
        Intent roles = StandIn.startedBy(detail);
        assertEquals(ProjectRoleListActivity.class.getName(), roles.getComponent().getClassName());
        // The role list's result is handed back with single_select_id_key set to "-1"; after it
        // the colleague must be among the leaders.
        shadowOf(detail).receiveResult(roles, Activity.RESULT_OK, new Intent().putExtra("single_select_id_key", "-1"));
        StandIn.await("the new leader", () -> project.get("leaders").toString().contains(String.valueOf(liId)));
        // Becoming leader takes the colleague out of participators, leaving it empty.
        assertEquals("[]", project.get("participators").toString());
    }

    @Test
    public void aRoleThatMayAddMembersShowsProjectInfoAsNotEditable() throws Exception {
        JsonObject li = ProjectsFixture.colleague(standIn, "李工", "13800000002");
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发", Long.parseLong(StandInServer.str(li, "id")));
        // a role of the company's own: it may add members (9) but not edit the project's info (16)
        server.on("GET", "project/role/list", call -> {
            JsonObject role = new JsonObject();
            role.addProperty("id", "3");
            role.addProperty("title", "项目助理");
            // 1L << 9 is 512: only bit 9 is set, so bit 16 (65536) stays clear.
            role.addProperty("permission", 1L << 9);
            com.google.gson.JsonArray roles = new com.google.gson.JsonArray();
            roles.add(role);
            return roles;
        });
        ProjectSettingActivity settings = (ProjectSettingActivity) StandIn.open(
                link("wbg://project/setting?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the project", () -> settings.findViewById(R.id.project_member_layout).isShown());
        settings.findViewById(R.id.project_member_layout).performClick();
        ProjectMembersActivity members = (ProjectMembersActivity) StandIn.open(StandIn.startedBy(settings));
        ((android.widget.ListView) members.findViewById(R.id.mListView)).performItemClick(null, 1, 1);
        ProjectMemberDetailActivity detail = (ProjectMemberDetailActivity) StandIn.open(StandIn.startedBy(members));
        detail.findViewById(R.id.mRoleRow).performClick();
        Activity roles = StandIn.open(StandIn.startedBy(detail));
        RecyclerView list = roles.findViewById(R.id.recycleView);
        StandIn.await("the role", () -> ProjectsFixture.rows(list).contains("项目助理"));
        // right_layout of the role row opens the role's detail, not a selection.
        ProjectsFixture.row(list, 0).findViewById(R.id.right_layout).performClick();
        Activity role = StandIn.open(StandIn.startedBy(roles));
        assertTrue(role instanceof ProjectRoleDetailActivity);
        // The first child of each permission layout is that permission's checkbox.
        android.widget.CheckBox addMember = (android.widget.CheckBox) ((android.view.ViewGroup) role.findViewById(R.id.memberLayout)).getChildAt(0);
        android.widget.CheckBox editInfo = (android.widget.CheckBox) ((android.view.ViewGroup) role.findViewById(R.id.projectSettingLayout)).getChildAt(0);
        assertEquals("添加成员", addMember.getText().toString());
        assertTrue(addMember.isChecked());
        assertEquals("编辑项目资料", editInfo.getText().toString());
        // Bit 16 is clear in the role's permission, so editing the project's info is shown
        // unchecked.
        assertTrue(!editInfo.isChecked());
    }

    @Test
    public void customersAreLinkedToAProject() {
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发");
        // A customer made through the Crm helper, so the picker has one to offer.
        long customer = com.pelvara.app.oa.crm.Crm.customer("华东贸易", "");
        ProjectSettingActivity settings = (ProjectSettingActivity) StandIn.open(
                link("wbg://project/setting?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the customers row", () -> settings.findViewById(R.id.project_custom_layout).isShown());
        settings.findViewById(R.id.project_custom_layout).performClick();
        ProjectCustomerInfoActivity customers = (ProjectCustomerInfoActivity) StandIn.open(StandIn.startedBy(settings));
        // Replies are drained before the bottom bar is tapped, so the screen knows no customer is
        // linked yet.
        StandIn.awaitReplies();
        // none linked yet: the bar offers 编辑 only once there is one; the bottom bar adds the first
        customers.findViewById(R.id.bottom_bar).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(customers));
        com.pelvara.app.oa.crm.Crm.awaitShown(picker, "华东贸易");
        com.pelvara.app.oa.crm.Crm.tap(picker.getWindow().getDecorView(), "华东贸易");
        // ok sends the picked customer; a projectCustomers row with its id is the link.
        Screen.tap(picker, R.id.ok);
        StandIn.await("the link", () -> server.find("projectCustomers", "customerId", String.valueOf(customer)) != null);
        android.widget.ListView linked = (android.widget.ListView) customers.findViewById(R.id.listView);
        StandIn.await("the linked customer", () -> ProjectsFixture.rows(linked).contains("华东贸易"));
        // Once a customer is linked the create menu item is visible.
        assertTrue(Screen.menu(customers).findItem(R.id.action_create).isVisible());
    }

    @Test
    public void anArchivedProjectIsRestoredFromTheArchive() {
        JsonObject project = ProjectsFixture.project(server, me, "旧项目");
        // Status "4" puts the project in the archive.
        project.addProperty("status", "4");
        PublicProjectListActivity archive = (PublicProjectListActivity) StandIn.open(link("wbg://project/archive"));
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) archive.findViewById(R.id.recyclerview);
        StandIn.await("the archived project", () -> ProjectsFixture.rows(list).contains("旧项目"));
        // project_recover on the only row asks for confirmation first.
        ProjectsFixture.row(list, 0).findViewById(R.id.project_recover).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Restoring sets status "1" on the project row.
        StandIn.await("the restore", () -> "1".equals(StandInServer.str(project, "status")));
        // The restored project leaves the archive list.
        StandIn.await("the emptied archive", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void projectsAreSearchedByName() {
        ProjectsFixture.project(server, me, "新产品研发");
        ProjectsFixture.project(server, me, "年度预算");
        ProjectSearchActivity search = (ProjectSearchActivity) StandIn.open(link("wbg://project/search"));
        EditText keyword = search.findViewById(R.id.et_keyword);
        // Searching with an empty keyword toasts a prompt and sends no search call.
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCall("POST", "project/main/all"));

        // "研发" is part of one seeded name only, so one project must show and the other must not.
        keyword.setText("研发");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) search.findViewById(R.id.rv_project);
        StandIn.await("the found project", () -> ProjectsFixture.rows(list).contains("新产品研发"));
        assertTrue(!ProjectsFixture.rows(list).contains("年度预算"));
    }
    /**
     * A team that the company's web admin set up, led by the signed-in user.
     */
    private JsonObject team() {
        JsonObject team = new JsonObject();
        team.addProperty("orgId", StandInServer.str(me, "orgId"));
        team.addProperty("title", "研发团队");
        // leaders is parsed as a one-element array holding the signed-in user's id.
        team.add("leaders", new com.google.gson.JsonParser().parse("[" + StandInServer.str(me, "id") + "]"));
        // An empty participators array, so a later add leaves exactly one id in it.
        team.add("participators", new com.google.gson.JsonArray());
        // Returns what server.insert returns, the row later checks read.
        return server.insert("teams", team);
    }

    @Test
    public void aProjectSharedWithATeamIsListedOnTheTeamsPage() {
        // The team exists before creation so the owner picker can list it.
        team();
        ProjectActivity create = (ProjectActivity) StandIn.open(link("wbg://project/create"));
        ((EditText) create.findViewById(R.id.name_edit)).setText("新产品研发");
        create.findViewById(R.id.owner_item).performClick();
        Intent pick = StandIn.startedBy(create);
        ProjectSingleActivity owners = (ProjectSingleActivity) StandIn.open(pick);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) owners.findViewById(R.id.recycleView);
        assertTrue(ProjectsFixture.rows(rows).contains("研发团队"));
        // Row 1 must be the team row; choosing it shares the project with the team.
        ProjectsFixture.row(rows, 1).findViewById(R.id.rootView).performClick();
        // The owner picker's choice reaches the create screen only through this hand-off.
        shadowOf(create).receiveResult(pick, shadowOf(owners).getResultCode(), shadowOf(owners).getResultIntent());
        Screen.tap(create, R.id.tv_right);
        StandIn.await("the new project", () -> server.find("projects", "title", "新产品研发") != null);

        ProjectTeamInfoActivity teams = (ProjectTeamInfoActivity) StandIn.open(link("wbg://project/team"));
        ExpandableListView projects = teams.findViewById(R.id.list_view);
        // The adapter is null until the team page has loaded, so it is checked before the child
        // count.
        StandIn.await("the team's project", () -> projects.getExpandableListAdapter() != null
                && projects.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("新产品研发", ((ProjectModel) projects.getExpandableListAdapter().getChild(0, 0)).title);
    }

    @Test
    public void aTeamShowsItsMembersAndTakesNewMembers() throws Exception {
        // join returns the colleague's id as a string, the form used in the participators check.
        String li = com.lanritor.contact.Colleagues.join(standIn, "李工", "13800000002");
        JsonObject team = team();
        com.lanritor.contact.Colleagues.addressBook(li, StandInServer.str(me, "id"));
        ProjectTeamInfoActivity teams = (ProjectTeamInfoActivity) StandIn.open(link("wbg://project/team"));
        android.widget.TextView count = (android.widget.TextView) teams.findViewById(R.id.mViewAll);
        // The member count text counts the leader alone before any member is added.
        StandIn.await("the team", () -> "团队成员 1".contentEquals(count.getText()));

        // The first child of the first child of view_members is clicked to open the address book.
        android.view.ViewGroup members = (android.view.ViewGroup) ((android.view.ViewGroup) teams.findViewById(R.id.view_members)).getChildAt(0);
        members.getChildAt(0).performClick();
        Activity book = StandIn.open(StandIn.startedBy(teams));
        com.lanritor.contact.Colleagues.pick(book, "李工");
        book.findViewById(R.id.mSelectOk).performClick();
        // participators must hold exactly the added colleague's id, written as a one-element
        // array.
        StandIn.await("the new member", () -> ("[" + li + "]").equals(team.get("participators").toString()));
        // The count rises to 2 without reopening the page.
        StandIn.await("the count", () -> "团队成员 2".contentEquals(count.getText()));
    }
    @Test
    public void aProjectFolderIsHandedToAMemberAndTheRightsAreExplained() throws Exception {
        String li = com.lanritor.contact.Colleagues.join(standIn, "李工", "13800000002");
        JsonObject project = ProjectsFixture.project(server, me, "新产品研发", Long.parseLong(li));
        // The project's root folder, level 1 with no parent; the project row points to it through
        // folderId.
        JsonObject root = folder(null, "新产品研发", 1);
        project.addProperty("folderId", StandInServer.str(root, "id"));
        // A level-2 folder under the root; its creatorId is what the hand-over changes.
        JsonObject drafts = folder(StandInServer.str(root, "id"), "设计稿", 2);
        com.lanritor.contact.Colleagues.addressBook(li);
        ProjectHomeActivity home = (ProjectHomeActivity) StandIn.open(
                link("wbg://project/detail?projectId=" + StandInServer.str(project, "id")));
        StandIn.await("the project", () -> "新产品研发".contentEquals(home.getTitle()));
        // as the files part's folder creation in a project's root asks for the rights
        com.pelvara.app.oa.networkdisk.client.ui.disk.setting.NDAuthorityActivity.runActivityForResult(home, null, true);
        Activity rights = StandIn.open(StandIn.startedBy(home));
        // click_detail opens the explanation of the rights.
        rights.findViewById(R.id.click_detail).performClick();
        RolesAboutActivity about = (RolesAboutActivity) StandIn.open(StandIn.startedBy(rights));
        assertEquals("全部权限：此文件夹内的文件或文件夹上传、预览、下载、复制、移动、删除、重命名权限",
                ((android.widget.TextView) about.findViewById(R.id.roles_diff)).getText().toString());

        // file_Layout opens the project's disk; its tv_right opens the folder permission list.
        home.findViewById(R.id.file_Layout).performClick();
        ProjectNetWorkDiskActivity disk = (ProjectNetWorkDiskActivity) StandIn.open(StandIn.startedBy(home));
        Screen.tap(disk, R.id.tv_right);
        ProjectDiskPermissionActivity permission = (ProjectDiskPermissionActivity) StandIn.open(StandIn.startedBy(disk));
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) permission.findViewById(R.id.rv_permission_list);
        // The list shows the level-2 folder under the root.
        StandIn.await("the shared folder", () -> ProjectsFixture.rows(list).contains("设计稿"));
        ProjectsFixture.row(list, 0).findViewById(R.id.right_button).performClick();
        // The member picker opens from the row's right_button; the pick is confirmed in a
        // MaterialDialog.
        com.lanritor.contact.Colleagues.pick(StandIn.open(StandIn.startedBy(permission)), "李工");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The folder's creatorId becomes the colleague's id, and the list row then shows the
        // colleague's name.
        StandIn.await("the new creator", () -> li.equals(StandInServer.str(drafts, "creatorId")));
        StandIn.await("the row", () -> ProjectsFixture.rows(list).contains("李工"));
    }

    /**
     * A folder of the project disk that the signed-in leader made.
     */
    private JsonObject folder(String parentId, String name, int level) {
        JsonObject folder = new JsonObject();
        folder.addProperty("orgId", StandInServer.str(me, "orgId"));
        folder.addProperty("name", name);
        folder.addProperty("type", "3");
        folder.addProperty("level", level);
        // A null parent is stored as "0", which the root folder uses.
        folder.addProperty("parentId", parentId == null ? "0" : parentId);
        folder.addProperty("creatorId", StandInServer.str(me, "id"));
        // The row's time is the current moment in milliseconds, as a string.
        folder.addProperty("createdOrUpdatedAt", String.valueOf(System.currentTimeMillis()));
        return server.insert("diskFolders", folder);
    }
}
