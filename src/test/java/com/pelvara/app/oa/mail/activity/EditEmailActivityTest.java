package com.pelvara.app.oa.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditEmailActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMailIsWrittenAndSentToTheRecipientsInbox() throws Exception {
        standIn.signIn();
        // the mailbox was bound on the web mail before
        JsonObject login = standIn.call(null, "GET", "mail/action/login/wbgLogin.do?token=" + Account.getInstance().getAccessToken(), null);
        standIn.call(null, "POST", "mail/action/login/setCollectLogin.do?sid=" + login.get("sid").getAsString(),
                "{\"collectVO\":{\"username\":\"wang@trial.example\",\"password\":\"Mail#2024\"}}");
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        EmailListActivity.startActivity(workbench);
        EmailListActivity list = (EmailListActivity) StandIn.open(StandIn.startedBy(workbench));
        StandIn.await("the inbox asked", () -> standIn.server().lastCall("POST", "mail/action/index/indexs.do") != null);

        list.findViewById(R.id.mail_edit_layout).performClick();
        Activity compose = StandIn.open(StandIn.startedBy(list));
        input(compose.findViewById(R.id.ll_mail_to)).setText("wang@trial.example");
        ((EditText) compose.findViewById(R.id.et_mail_subject)).setText("周会纪要");
        ((EditText) compose.findViewById(R.id.et_mail_content)).setText("下周一十点开会");
        compose.findViewById(R.id.nav_imagebutton_right).performClick();
        StandIn.await("the mail sent", compose::isFinishing);

        JsonObject received = standIn.server().find("mails", "dirid", "1");
        assertEquals("wang@trial.example", StandInServer.str(received, "username"));
        assertEquals("周会纪要", StandInServer.str(received, "subject"));
        assertTrue(StandInServer.str(received, "content"), StandInServer.str(received, "content").contains("下周一十点开会"));
        assertEquals("周会纪要", StandInServer.str(standIn.server().find("mails", "dirid", "2"), "subject"));
    }
}
