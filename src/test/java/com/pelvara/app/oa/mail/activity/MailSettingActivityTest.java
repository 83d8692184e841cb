/*
 * Checks that switching off the new-mail reminder is saved on the server's mailbox record. The
 * test binds a mailbox through the web-mail login and bind calls, then opens the mail list until
 * it asks for the inbox. It opens the settings screen directly and waits for the reminder state to
 * be read and shown as on. Only then does it switch the reminder off.
 */
package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MailSettingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theNewMailReminderIsSwitchedOff() throws Exception {
        standIn.signIn();
        // These are the same two calls as the compose tests' bind: a login with the account's
        // token, then a bind on the session that login returned.
        JsonObject login = standIn.call(null, "GET", "mail/action/login/wbgLogin.do?token=" + Account.getInstance().getAccessToken(), null);
        standIn.call(null, "POST", "mail/action/login/setCollectLogin.do?sid=" + login.get("sid").getAsString(),
                "{\"collectVO\":{\"username\":\"wang@trial.example\",\"password\":\"Mail#2024\"}}");
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        EmailListActivity.startActivity(workbench);
        StandIn.open(StandIn.startedBy(workbench));
        StandIn.await("the mailbox signed in", () -> standIn.server().lastCall("POST", "mail/action/index/indexs.do") != null);

        // the settings entry of the folder menu
        Activity settings = StandIn.open(new Intent(App.context, MailSettingActivity.class));
        SwitchCompat remind = settings.findViewById(R.id.notify_onoff);
        // The switch is only trusted after the server was asked for the reminder and its reply
        // handled. Otherwise the state shown could still be the layout's default.
        StandIn.await("the reminder state", () -> standIn.server().lastCall("GET", "mail/action/setting/getRemind.do") != null);
        StandIn.awaitReplies();
        StandIn.await("the reminder shown on", remind::isChecked);
        // Unchecking the switch triggers the save, and the server's mailbox record then holds
        // remind "0".
        remind.setChecked(false);
        StandIn.await("the reminder off", () -> "0".equals(StandInServer.str(standIn.server().find("mailboxes", "username", "wang@trial.example"), "remind")));
        assertTrue(!remind.isChecked());
    }
}
