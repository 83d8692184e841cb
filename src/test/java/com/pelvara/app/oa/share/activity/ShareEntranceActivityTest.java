/*
 * Tests the screen that receives plain text from other apps through ACTION_SEND. The first button
 * routes the text through the picker and the address book to a chosen colleague, and the message
 * is then found in the local chat store. The second button hands the text to the share composing
 * screen in an extra. The same send intent is opened twice, so both routes start from the same
 * input.
 */
package com.pelvara.app.oa.share.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.chat.db.ChatMessageManager;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareEntranceActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void textSharedFromAnotherAppGoesToAColleagueOrIntoAShare() throws Exception {
        standIn.signIn();
        // join returns the new member's id, which is the key the chat store's listMessages is
        // queried by below.
        String li = Colleagues.join(standIn, "李雷", "13900000011");
        Intent send = new Intent(Intent.ACTION_SEND).setClass(App.context, ShareEntranceActivity.class)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "下午三点开会");

        Activity entrance = StandIn.open(send);
        entrance.findViewById(R.id.share_btn1).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(entrance));
        // the recent chats come first; the address book entry opens the whole book
        Colleagues.pick(picker, "通讯录");
        Activity book = StandIn.open(StandIn.startedBy(picker));
        Colleagues.pick(book, "李雷");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("the message to the colleague", () -> !ChatMessageManager.getInstance().listMessages(li, 0, 10).isEmpty());
        // The first page of the conversation is read again, and its last element must carry the
        // shared text.
        List<ChatMessage> messages = ChatMessageManager.getInstance().listMessages(li, 0, 10);
        assertEquals("下午三点开会", messages.get(messages.size() - 1).chatContent.text);

        Activity again = StandIn.open(send);
        again.findViewById(R.id.share_btn2).performClick();
        // For the second route the test checks only the started intent: it must target
        // ShareActivity and carry the text under the "share_form_other_app" key.
        Intent share = StandIn.startedBy(again);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("下午三点开会", share.getStringExtra("share_form_other_app"));
    }
}
