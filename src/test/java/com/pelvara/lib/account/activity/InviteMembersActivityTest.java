/*
 * Signs in as an administrator, opens the invitation screen from the setting page, copies the
 * invitation message and applies to join through the link found in it. Reopening the invitation
 * screen must then show one application, and the server keeps the new user with audit "0".
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InviteMembersActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCopiedInvitationBringsAnApplicationThatTheScreenCounts() throws Exception {
        standIn.signIn();
        assertTrue(Account.getInstance().isAdmin());
        Activity me = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));
        assertEquals(View.VISIBLE, me.findViewById(com.pelvara.app.oa.R.id.btn_invite).getVisibility());
        me.findViewById(com.pelvara.app.oa.R.id.btn_invite).performClick();
        Activity invite = StandIn.open(StandIn.startedBy(me));
        StandIn.await("the invitation", () -> standIn.server().lastCall("GET", "user/settings/invitation") != null);
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button is tapped again on each check until the clipboard holds a clip, so the
        // copy succeeds once the screen has its invitation.
        StandIn.await("the copied message", () -> {
            invite.findViewById(R.id.copy_invite_message).performClick();
            return clipboard.hasPrimaryClip();
        });
        // The link is the first run of non-space characters starting with http in the copied text.
        Matcher link = Pattern.compile("http\\S+").matcher(clipboard.getPrimaryClip().getItemAt(0).getText());
        link.find();
        standIn.applyToJoin(link.group(), "赵六", "设计", "13600000004", "Join#2024");

        Activity again = StandIn.open(new Intent(App.context, InviteMembersActivity.class));
        TextView status = again.findViewById(R.id.invite_status_tv);
        // The status line reads 1条申请 once the count of one application has loaded.
        StandIn.await("the count", () -> "1条申请".equals(status.getText().toString()));
        assertEquals("0", standIn.server().find("users", "fullname", "赵六").get("audit").getAsString());
    }
}
