package com.pelvara.app.oa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.chat.ChatListActivity;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.crm.Crm;
import com.pelvara.app.oa.projects.ProjectsFixture;
import com.pelvara.app.oa.report.activity.ReportListActivity;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * What the drafted menus and layouts show on the screens that open them.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftedResourcesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChatTabsMenuOffersSearchAndTheWaysToStartAChat() throws Exception {
        standIn.signIn();
        Menu menu = menu(StandIn.open(new Intent(App.context, ChatListActivity.class)));
        assertEquals("搜索 更多", shown(menu));
        // The submenu is reached through the chat item's id rather than through its title.
        assertEquals("发起聊天 发起群聊 扫一扫", shown(menu.findItem(R.id.chat).getSubMenu()));
    }

    @Test
    public void theReportListsMenuOffersOnlySearchToAMember() throws Exception {
        standIn.signIn();
        // Items hidden from a member are skipped by shown, so the string holds only visible
        // titles.
        assertEquals("搜索", shown(menu(StandIn.open(new Intent(App.context, ReportListActivity.class)))));
    }

    @Test
    public void theApprovePageNamesItsDepartmentRowAndButtons() throws Exception {
        standIn.signIn();
        // An applicant joins through the share URL from the server's invitation settings, which
        // gives the pending list an application to approve.
        standIn.applyToJoin(standIn.call(Account.getInstance().getAccessToken(), "GET", "user/settings/invitation", null)
                .getAsJsonObject("shareData").get("shareUrl").getAsString(), "赵六", "设计", "13600000004", "Join#2024");
        Activity invitation = StandIn.open(new Intent(App.context, InviteMembersActivity.class));
        invitation.findViewById(R.id.to_be_permitted).performClick();
        Activity pending = StandIn.open(StandIn.startedBy(invitation));
        ListView list = pending.findViewById(R.id.listview_pending_audit);
        // The list is read only once it holds two rows, and the agree button of the row at index 1
        // is tapped.
        StandIn.await("the application", () -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.agree_btn).performClick();

        Activity approve = StandIn.open(StandIn.startedBy(pending));
        // The department row has no text until a department is chosen, so its label is carried by
        // the hint.
        assertEquals("请选择所属部门", ((TextView) approve.findViewById(R.id.textview_approvenew_deptname)).getHint().toString());
        assertEquals("不分配部门，直接通过", text(approve, R.id.textview_approvenew_abrovechoose));
        assertEquals("确定", text(approve, R.id.textview_approvenew_acceptchoose));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void theRankSharePageShowsItsCardAndSharesItWithAColleague() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Crm.signIn(standIn);
        // join gives the colleague's id, which is later the target whose chat messages are
        // counted.
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Crm.customer("星河贸易有限公司", "");
        // The rank link carries the current time in milliseconds as its time parameter, and the
        // customer created just before gives the member a ranked row.
        Activity rank = Crm.open("wbg://crm/rank?type=customer&time=" + System.currentTimeMillis());
        // Waiting for the member's name makes sure the ranking has loaded before the share button
        // is tapped.
        Crm.awaitShown(rank, StandIn.NAME);
        Screen.tap(rank, R.id.iv_right);
        Activity share = StandIn.open(StandIn.startedBy(rank));
        RecyclerView rows = share.findViewById(R.id.rv_rank_list);
        StandIn.await("the ranking", () -> rows.getAdapter().getItemCount() > 0);
        // The h1200dp qualifier makes the screen tall enough for the card to be laid out with a
        // positive height.
        assertTrue(share.findViewById(R.id.layout_share_card).getHeight() > 0);

        Screen.tap(share, R.id.tv_right);
        Activity picker = StandIn.open(StandIn.startedBy(share));
        // The colleague is reached in two steps: first the address-book entry of the picker, then
        // the colleague in the book screen.
        Colleagues.pick(picker, "通讯录");
        Activity book = StandIn.open(StandIn.startedBy(picker));
        Colleagues.pick(book, "李雷");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirm dialog's positive button sends. The local chat store must then hold exactly
        // one message for the colleague.
        assertEquals("已分享", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ChatMessageManager.getInstance().listMessages(li, 0, 10).size());
    }

    @Test
    public void theInvoiceFormsMenuOffersOnlyItsNextStep() throws Exception {
        standIn.signIn();
        // an approved contract of the user, as the web makes one
        JsonObject contract = new JsonObject();
        // The org and user ids come from the signed-in member's record, which makes that member
        // both principal and creator.
        contract.addProperty("orgId", StandInServer.str(standIn.me(), "orgId"));
        contract.addProperty("name", "年度服务合同");
        contract.addProperty("amount", "120000");
        contract.addProperty("type", 2);
        contract.addProperty("status", 3);
        contract.addProperty("principalById", Long.parseLong(StandInServer.str(standIn.me(), "id")));
        contract.addProperty("createdById", Long.parseLong(StandInServer.str(standIn.me(), "id")));
        contract.addProperty("createdAt", System.currentTimeMillis());
        standIn.server().insert("contracts", contract);
        // The id read here is set by insert, since the object had none before.
        Activity detail = StandIn.open(ProjectsFixture.link("wbg://project/contract/detail?id=" + StandInServer.str(contract, "id")));
        // The invoice button shows only after the detail has loaded, so the test waits rather than
        // clicking at once.
        StandIn.await("the invoice button", () -> detail.findViewById(R.id.bottom_invoice).isShown());
        detail.findViewById(R.id.bottom_invoice).performClick();
        assertEquals("下一步", shown(menu(StandIn.open(StandIn.startedBy(detail)))));
    }

    @Test
    public void aRequiredCustomFieldOfTheProjectTypeIsNamedAndAskedFor() throws Exception {
        standIn.signIn();
        // a project type with a required text field, as the company's web admin made it
        JsonObject field = new JsonObject();
        // required set to 1 is what makes the form refuse to save an empty value for this field.
        field.addProperty("id", 11);
        field.addProperty("level", 0);
        field.addProperty("name", "预算编号");
        field.addProperty("type", 1);
        field.addProperty("required", 1);
        JsonObject type = new JsonObject();
        type.addProperty("orgId", StandInServer.str(standIn.me(), "orgId"));
        type.addProperty("name", "研发项目");
        type.addProperty("type", 1);
        type.add("halfCustomFields", new JsonArray());
        // The field goes inside the type's halfCustomFields array, and the create form builds its
        // custom rows from there.
        type.getAsJsonArray("halfCustomFields").add(field);
        standIn.server().insert("projectTypes", type);

        Activity create = StandIn.open(ProjectsFixture.link("wbg://project/create"));
        ProjectsFixture.pick(create, create.findViewById(R.id.type_item), 1);
        // Index 1 of the type choices is picked, and the wait confirms that the seeded type was
        // selected.
        StandIn.await("the project type", () -> ProjectsFixture.texts(create.findViewById(R.id.type_item)).contains("研发项目"));
        ViewGroup fields = create.findViewById(R.id.custom_field_layout);
        // Exactly one child means the type's single field was added as one row.
        StandIn.await("the type's field", () -> fields.getChildCount() == 1);
        assertEquals("预算编号", text(fields.getChildAt(0), R.id.tv_title));
        assertTrue(fields.getChildAt(0).findViewById(R.id.select_star).isShown());

        ((TextView) create.findViewById(R.id.name_edit)).setText("新产品研发");
        // The name is filled but the required field is left empty, so tapping save shows the
        // required-field toast.
        Screen.tap(create, R.id.tv_right);
        assertEquals("预算编号为必填项,不能为空!", ShadowToast.getTextOfLatestToast());
        // All pending replies are awaited before the lookup, so a save request that went out could
        // not still be on its way when no project is found.
        StandIn.awaitReplies();
        assertNull(standIn.server().find("projects", "title", "新产品研发"));
    }

    /**
     * The menu the screen's toolbar shows, once the screen has made it.
     */
    private static Menu menu(Activity activity) {
        // The menu can be empty right after opening, so the method returns only once items exist
        // and fails through StandIn.await otherwise.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        StandIn.await("the menu", () -> menu.size() > 0);
        return menu;
    }

    /**
     * The titles of the menu's visible items, in order.
     */
    private static String shown(Menu menu) {
        // For example, visible titles 搜索 and 更多 give "搜索 更多". A space goes only before the second
        // and later titles, and a menu with nothing visible gives "".
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.append(titles.length() == 0 ? "" : " ").append(menu.getItem(i).getTitle());
            }
        }
        return titles.toString();
    }

    private static String text(Activity activity, int id) {
        // The search starts from the decor view, so the whole window is covered.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        // The id must name a TextView; any other view type fails the cast.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
