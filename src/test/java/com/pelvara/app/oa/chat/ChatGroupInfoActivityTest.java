/*
 * Covers the group settings screen from two sides. In the first test the signed-in user creates
 * the group and so owns it. It renames the group through a dialog, mutes it, posts a notice from
 * the notice screen and hands ownership to a colleague from the member list. It then reopens the
 * screen as a plain member and leaves. The order matters, because the exit button only shows the
 * member's label after the transfer. The second test opens a group owned by a colleague and checks
 * that a long press in the member search opens no dialog. Server effects are awaited on the group
 * object fetched at the start, so the test expects that object to reflect later changes.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatGroupInfoActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theOwnerRenamesMutesPostsANoticeHandsTheGroupOverAndLeaves() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        // Created with the signed-in user's own token, so the user is the owner and the two
        // colleagues are members.
        String groupId = Colleagues.api(standIn, Account.getInstance().getAccessToken(), "POST", "chats",
                "{\"fullname\":\"项目群\",\"userIds\":[" + li + "," + han + "]}").getAsJsonObject().get("groupId").getAsString();
        JsonObject group = standIn.server().find("groups", "id", groupId);
        Colleagues.addressBook(li, han, groupId);
        Activity info = StandIn.open(new Intent(App.context, ChatGroupInfoActivity.class)
                .putExtra("group_id", groupId).putExtra("target_type", "1"));
        TextView name = info.findViewById(R.id.chat_group_name);
        StandIn.await("the group loaded", () -> "项目群".equals(name.getText().toString()));
        // The expected count of 3 is the two listed colleagues plus the creator.
        assertEquals("3", ((TextView) info.findViewById(R.id.show_more_text)).getText().toString());

        info.findViewById(R.id.groupname_layout).performClick();
        // The rename dialog is taken as the latest dialog shown; its input is filled and confirmed
        // as a user would.
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("新项目群");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the group renamed", () -> "新项目群".equals(StandInServer.str(group, "fullname")));

        ((android.widget.CompoundButton) info.findViewById(R.id.notify_onoff)).performClick();
        // Muting is checked by both the body of the last PUT to chats/{id} and the success toast.
        StandIn.await("the group muted", () -> standIn.server().lastCall("PUT", "chats/{id}").body.contains("\"notify\":false")
                && "设置成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        info.findViewById(R.id.group_notice_layout).performClick();
        Activity notice = StandIn.open(StandIn.startedBy(info));
        Screen.tap(notice, R.id.edit);
        ((EditText) notice.findViewById(R.id.etNotice)).setText("周五发版");
        Screen.tap(notice, R.id.submit);
        StandIn.await("the notice", () -> group.has("groupNotice") && "周五发版".equals(StandInServer.str(group.getAsJsonObject("groupNotice"), "content")));
        // The notice screen must finish after a successful save. The toast is compared with the
        // app's string resource rather than a literal.
        StandIn.await("the notice screen closed", notice::isFinishing);
        assertEquals(notice.getString(R.string.edit_group_notice_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.transfer_owner).performClick();
        Activity members = StandIn.open(StandIn.startedBy(info));
        ListView list = members.findViewById(R.id.mListView);
        // The member list fills asynchronously, so the test waits for at least two rows before
        // picking a colleague.
        StandIn.await("the other members", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        Colleagues.pick(members, "李雷");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the new owner", () -> li.equals(StandInServer.str(group, "ownerId")));

        // Reopened so the screen loads the group again; the exit button switching to the member's
        // exit label shows that the role change reached the screen.
        Activity again = StandIn.open(new Intent(App.context, ChatGroupInfoActivity.class)
                .putExtra("group_id", groupId).putExtra("target_type", "1"));
        TextView exit = again.findViewById(R.id.btn_delete_exit);
        StandIn.await("the member's exit button", () -> exit.getText().toString().equals(again.getString(R.string.exit_group)));
        assertTrue(Screen.shows(again, "周五发版"));
        exit.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The member is looked up as a quoted id in the JSON text of userIds, so an id that merely
        // contains another id does not match.
        StandIn.await("the user left", () -> !group.getAsJsonArray("userIds").toString().contains("\"" + me + "\""));
        assertFalse(group.getAsJsonArray("userIds").toString().contains("\"" + me + "\""));
    }

    @Test
    public void aMemberWhoIsNotTheOwnerIsOfferedNoRemovalInTheMemberSearch() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        // The colleague's token creates the group and lists the user and the other colleague, so
        // the user is a plain member here.
        String owner = Colleagues.logIn(standIn, "13900000011");
        String groupId = Colleagues.api(standIn, owner, "POST", "chats",
                "{\"fullname\":\"读书会\",\"userIds\":[" + me + "," + han + "]}").getAsJsonObject().get("groupId").getAsString();
        Colleagues.addressBook(li, han, groupId);
        Activity info = StandIn.open(new Intent(App.context, ChatGroupInfoActivity.class)
                .putExtra("group_id", groupId).putExtra("target_type", "1"));
        TextView exit = info.findViewById(R.id.btn_delete_exit);
        StandIn.await("the member's exit button", () -> exit.getText().toString().equals(info.getString(R.string.exit_group)));

        info.findViewById(R.id.show_more).performClick();
        Activity search = StandIn.open(StandIn.startedBy(info));
        ListView list = search.findViewById(R.id.listview);
        StandIn.await("the members", () -> list.getAdapter().getCount() >= 2);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // Row 1 is a member row. Calling the long-click listener directly must return false, and
        // the latest dialog must be the same object as before, so no removal dialog was opened.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
