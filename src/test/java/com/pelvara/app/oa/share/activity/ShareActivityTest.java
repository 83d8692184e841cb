package com.pelvara.app.oa.share.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lanritor.contact.Colleagues;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.core.views.items.MultiLineEditableItemView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aShareGoesToItsScopeAndAnUnsentOneIsSavedAsADraft() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000011");

        Activity share = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/create")));
        ((MultiLineEditableItemView) share.findViewById(R.id.item_content)).setContent("新版本已上线，欢迎体验");
        // Clicking the scope row starts the colleague picker; StandIn.open is needed to run it.
        share.findViewById(R.id.item_scope).performClick();
        Activity picker = StandIn.open(StandIn.startedBy(share));
        Colleagues.pick(picker, "李雷");
        picker.findViewById(R.id.mSelectOk).performClick();
        // next_step sends the share, which is then awaited in the posts table.
        Screen.tap(share, R.id.next_step);
        StandIn.await("the share sent", () -> standIn.server().table("posts").size() == 1);
        JsonObject post = standIn.server().table("posts").get(0);
        assertEquals("新版本已上线，欢迎体验", StandInServer.str(post, "content"));
        // userScope holds just the id of the colleague who was picked.
        assertEquals("[" + li + "]", post.get("userScope").toString());
        // the colleague in its scope is told
        assertEquals("105", StandInServer.str(standIn.server().find("subjects", "userId", li), "objectType"));

        // A second share screen gets content but is never sent.
        Activity draft = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/create")));
        ((MultiLineEditableItemView) draft.findViewById(R.id.item_content)).setContent("还没想好");
        // Backing out with unsent content raises a choice dialog, and its item at position 1 is
        // selected by calling onItemSelected directly.
        draft.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.onItemSelected(dialog, new android.view.View(dialog.getContext()), 1, dialog.getItems().get(1), false);
        StandIn.await("the draft saved", () -> standIn.server().table("drafts").size() == 1);
        // The draft's workType carries the same value, "105", that the colleague's record carried
        // as objectType.
        assertEquals("105", StandInServer.str(standIn.server().table("drafts").get(0), "workType"));
        assertEquals("还没想好", StandInServer.str(standIn.server().table("drafts").get(0), "content"));
    }

    @Test
    public void aColleagueMentionedWithAtReachesThePostAsAtNameAndASpace() throws Exception {
        standIn.signIn();
        String li = Colleagues.join(standIn, "李雷", "13900000012");

        Activity share = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://share/create")));
        // The scope is picked first, so the later mention picker is the second screen the share
        // screen starts.
        share.findViewById(R.id.item_scope).performClick();
        Activity scope = StandIn.open(StandIn.startedBy(share));
        Colleagues.pick(scope, "李雷");
        scope.findViewById(R.id.mSelectOk).performClick();

        // typing "@" opens the picker; the chosen colleague replaces it with the mention
        EditText input = ((MultiLineEditableItemView) share.findViewById(R.id.item_content)).getEditableView();
        // Inserting at the cursor acts as typing, which starts the mention picker.
        input.getText().insert(input.getSelectionStart(), "@");
        Activity picker = StandIn.open(StandIn.startedBy(share));
        Colleagues.pick(picker, "李雷");
        picker.findViewById(R.id.mSelectOk).performClick();
        // The exact text ends with a space, so the text appended next follows the mention
        // directly.
        StandIn.await("the mention in the text", () -> input.getText().toString().equals("@李雷 "));
        input.append("今晚一起吃饭");

        Screen.tap(share, R.id.next_step);
        StandIn.await("the share sent", () -> standIn.server().table("posts").size() == 1);
        JsonObject post = standIn.server().table("posts").get(0);
        assertEquals("@李雷 今晚一起吃饭", StandInServer.str(post, "content"));
        // atUser lists the mentioned colleague's id apart from the text in content.
        assertEquals("[" + li + "]", post.get("atUser").toString());
    }
}
