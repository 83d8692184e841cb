/*
 * Turns the SMS second factor on from the security center. The switch starts a verification
 * screen, and the SMS code is typed on its number grid. The account flag, the switch, the server's
 * accounts row and the authentication history are checked afterwards.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.GridView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityCenterActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theSmsSecondFactorIsTurnedOnWithACodeAndShowsInTheHistory() throws Exception {
        standIn.signIn();
        Activity secret = ChangePwdActivityTest.openAccountAndSecurity();
        secret.findViewById(R.id.btn_security_center).performClick();
        SecurityCenterActivity center = (SecurityCenterActivity) StandIn.open(StandIn.startedBy(secret));
        SwitchCompat sms = center.findViewById(R.id.btn_text_msg_btn);
        sms.performClick();

        Activity verify = StandIn.open(StandIn.startedBy(center));
        StandIn.await("the SMS", () -> standIn.code("second", StandIn.MOBILE) != null);
        GridView keyboard = verify.findViewById(R.id.keyboard);
        for (char digit : standIn.code("second", StandIn.MOBILE).toCharArray()) {
            // Maps a digit to its grid position: '1' to '9' go to 0 to 8 and '0' goes to 10, so a
            // code digit '5' clicks position 4.
            int key = digit == '0' ? 10 : digit - '1';
            keyboard.performItemClick(keyboard.getAdapter().getView(key, null, keyboard), key, key);
        }
        // The local account flag and the switch must both show the factor as on before the server
        // row is checked.
        StandIn.await("the second factor on", () -> Account.getInstance().isSmsVertifyOpen() && sms.isChecked());
        assertEquals(1, standIn.server().find("accounts", "loginAccount", StandIn.MOBILE).get("verificationOpen").getAsInt());

        center.findViewById(R.id.btn_auth_list).performClick();
        Activity history = StandIn.open(StandIn.startedBy(center));
        RecyclerView records = history.findViewById(R.id.auth_record_list);
        // Two records are expected in the history, and by then the verification screen must be
        // finishing.
        StandIn.await("the records", () -> records.getAdapter().getItemCount() == 2);
        assertTrue(verify.isFinishing());
    }
}
