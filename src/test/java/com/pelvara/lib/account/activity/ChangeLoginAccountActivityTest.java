/*
 * Signs in, passes the password check from account and security to reach the login-account screen,
 * and changes the login mobile to a new number using the code the server holds for that number.
 * The change must show the success toast and then appear both in the current user's record and in
 * the server's accounts entry for the user's accountId.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeLoginAccountActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theLoginMobileChangesWithTheCodeSentToTheNewNumber() throws Exception {
        standIn.signIn();
        Activity change = ChangePwdActivityTest.confirmPassword(ChangePwdActivityTest.openAccountAndSecurity(), R.id.btn_account);
        ((EditText) change.findViewById(R.id.edittext_login_account)).setText("13700000003");
        change.findViewById(R.id.countDownBtn).performClick();
        // Waits until the server holds a code for the new number before typing it in.
        StandIn.await("the SMS", () -> standIn.code("mobile", "13700000003") != null);
        ((EditText) change.findViewById(R.id.edittext_validation)).setText(standIn.code("mobile", "13700000003"));
        change.findViewById(R.id.complete_btn).performClick();

        String done = change.getString(R.string.update_loginaccount_success);
        StandIn.await("the confirmation", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13700000003", standIn.me().get("mobile").getAsString());
        assertEquals("13700000003", standIn.server().find("accounts", "id", standIn.me().get("accountId").getAsString()).get("loginAccount").getAsString());
    }
}
