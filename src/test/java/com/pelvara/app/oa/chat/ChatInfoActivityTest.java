package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatInfoActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChatSettingsPinAndMuteTheChat() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Colleagues.addressBook(li);
        // The link carries the partner's id, type 2 and the title shown in the room.
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + li + "&type=2&title=李雷")));
        Screen.tap(room, R.id.chat_info);
        Activity info = StandIn.open(StandIn.startedBy(room));
        // the partner's tile and the switches' labels (job 34)
        assertTrue(Screen.shows(info, "李雷"));
        assertEquals("置顶聊天", ((TextView) info.findViewById(R.id.pinned_onoff)).getText().toString());
        assertEquals("消息免打扰", ((TextView) info.findViewById(R.id.notify_onoff)).getText().toString());

        ((CompoundButton) info.findViewById(R.id.pinned_onoff)).setChecked(true);
        ((CompoundButton) info.findViewById(R.id.notify_onoff)).setChecked(true);
        // Finds the chatStates row whose targetId is the partner and whose userId is the signed-in
        // user. pinned must be true and notify false; a missing field counts as not yet saved, and
        // so does a missing row.
        StandIn.await("both settings on the server", () -> {
            for (JsonObject row : standIn.server().table("chatStates")) {
                if (li.equals(StandInServer.str(row, "targetId")) && standIn.me().get("id").getAsString().equals(StandInServer.str(row, "userId"))) {
                    return row.has("pinned") && row.get("pinned").getAsBoolean() && row.has("notify") && !row.get("notify").getAsBoolean();
                }
            }
            return false;
        });
        // The local chat list is updated apart from the server, so it is awaited on its own before
        // the plain asserts.
        StandIn.await("both settings in the chat list", () -> ChatListManager.getInstance().getChat(li).pinned && !ChatListManager.getInstance().getChat(li).notify);
        assertTrue(ChatListManager.getInstance().getChat(li).pinned);
        assertFalse(ChatListManager.getInstance().getChat(li).notify);
        assertEquals("李雷", ChatListManager.getInstance().getChat(li).fullname);
    }
}
