package com.pelvara.app.oa.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings of a one-to-one chat (job 34): the partner's tile and the labelled switches.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoActivityLabelsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theChatSettingsShowThePartnerAndLabelTheSwitches() throws Exception {
        standIn.signIn();
        String han = Colleagues.join(standIn, "韩梅梅", "13900000012");
        Colleagues.addressBook(han);
        Activity room = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://chat/chatroom?id=" + han + "&type=2&title=韩梅梅")));
        shadowOf(room).clickMenuItem(R.id.chat_info);
        Activity info = StandIn.open(StandIn.startedBy(room));

        assertEquals("置顶聊天", ((TextView) info.findViewById(R.id.pinned_onoff)).getText().toString());
        assertEquals("消息免打扰", ((TextView) info.findViewById(R.id.notify_onoff)).getText().toString());
        assertTrue(Screen.shows(info, "韩梅梅"));
    }
}
