/*
 * Exercises the chat tab in two tests. The first starts a one-to-one chat from the contact picker
 * and a group chat from the multi-picker, then lists chats and searches. Each step opens the
 * screen that the previous step started, through StandIn.startedBy, so the steps must run in this
 * order. The second test seeds a group and an assistant message, then checks that each chat-list
 * row shows its own drawable picture.
 */
package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.networkdisk.NetDiskTest;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChatTabStartsAChatAndAGroupChatAndFindsThemBySearch() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.join(standIn, "韩梅梅", "13900000012");
        Activity chats = StandIn.open(new Intent(App.context, ChatListActivity.class));

        Screen.tap(chats, R.id.start_chat);
        Activity picker = StandIn.open(StandIn.startedBy(chats));
        Colleagues.pick(picker, "李雷");
        Intent room = StandIn.startedBy(chats);
        // Picking one colleague starts the room straight from the chat list; the intent carries
        // the colleague's id as to_id and type "2".
        assertEquals(ChatMessageActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(li, room.getStringExtra("to_id"));
        assertEquals("2", room.getStringExtra("type"));

        Screen.tap(chats, R.id.start_group_chat);
        Activity groupPicker = StandIn.open(StandIn.startedBy(chats));
        Colleagues.pick(groupPicker, "李雷");
        Colleagues.pick(groupPicker, "韩梅梅");
        // Confirming two picked colleagues must create exactly one group on the server with three
        // members, the user included.
        groupPicker.findViewById(R.id.mSelectOk).performClick();
        Intent groupRoom = StandIn.startedBy(groupPicker);
        List<JsonObject> groups = standIn.server().table("groups");
        assertEquals(1, groups.size());
        assertEquals(3, groups.get(0).getAsJsonArray("userIds").size());
        // Only the part of the link before the first & is compared, so any parameters after the id
        // are not checked.
        assertEquals("wbg://chat/chatroom?id=" + StandInServer.str(groups.get(0), "id"), groupRoom.getDataString().split("&")[0]);

        // The chat list comes from the server's list of the user's chats.
        ChatListManager.getInstance().notifyChatListChanged();
        ListView list = chats.findViewById(R.id.chat_listview);
        // Waits for exactly one row, the new group, after the list has been told to reload.
        StandIn.await("the new group in the chat list", () -> list.getAdapter().getCount() == 1);
        // Row 0 is built fresh through getView to read the name it shows.
        assertEquals(StandInServer.str(groups.get(0), "fullname"), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textiview_chat_name)).getText().toString());

        Screen.tap(chats, R.id.search);
        Activity search = StandIn.open(StandIn.startedBy(chats));
        ((EditText) search.findViewById(R.id.search_edit)).setText("韩梅");
        ListView results = search.findViewById(R.id.list_view);
        // A partial name must match at least two results. The wait's label names the colleague and
        // the group, but the check only counts rows.
        StandIn.await("the colleague and the group found", () -> results.getAdapter() != null && results.getAdapter().getCount() >= 2);
        assertTrue(results.getAdapter().getCount() >= 2);
    }

    @Test
    public void aGroupAndTheAssistantWithoutAvatarsShowTheirOwnPictures() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Colleagues.join(standIn, "李雷", "13900000011");
        // 李雷's app starts a group chat with the user; the assistant (微秘) writes to the user.
        Colleagues.api(standIn, Colleagues.logIn(standIn, "13900000011"), "POST", "chats", "{\"fullname\":\"周会\",\"userIds\":[\"" + me + "\"]}");
        // A fresh server id is used as the sender, so the sender is no colleague in the address
        // book.
        Colleagues.say(standIn, standIn.server().newId(), me, "7", "今日待办");
        Activity chats = StandIn.open(new Intent(App.context, ChatListActivity.class));
        ChatListManager.getInstance().notifyChatListChanged();
        ListView list = chats.findViewById(R.id.chat_listview);
        StandIn.await("the group and the assistant in the chat list", () -> list.getAdapter().getCount() == 2);

        // Both rows are checked regardless of order. The row named as the group must show the
        // group drawable and the other row the assistant drawable. The resource entry name serves
        // as the failure message.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            boolean group = "周会".equals(((TextView) row.findViewById(R.id.textiview_chat_name)).getText().toString());
            int picture = group ? R.drawable.chat_avatar_group : R.drawable.chat_avatar_assistant;
            assertTrue(App.context.getResources().getResourceEntryName(picture), NetDiskTest.shows(row.findViewById(R.id.imageview_chat_icon), picture));
        }
    }
}
