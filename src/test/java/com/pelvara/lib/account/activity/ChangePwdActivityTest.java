/*
 * Holds two helpers that walk the settings screens, shared with other account tests, and a test
 * that changes the password. openAccountAndSecurity goes from MeSettingActivity to the screen its
 * password button starts. confirmPassword taps a button there, types StandIn.PASSWORD on the
 * screen that opens, and returns the next screen. The test then sets a new password and expects a
 * profile/logout call, a restart at the splash screen and the new password on the server.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.MeSettingActivity;
import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Settings, then account and security (SecretActivity), as MeSettingActivity opens it.
     */
    static Activity openAccountAndSecurity() {
        Activity settings = StandIn.open(new Intent(App.context, MeSettingActivity.class));
        settings.findViewById(com.pelvara.app.oa.R.id.btn_password).performClick();
        // Each step opens the Intent the previous screen started, so the screens must be driven in
        // this order.
        return StandIn.open(StandIn.startedBy(settings));
    }

    /**
     * Confirms the current password on PwdAuthActivity; gives the screen it opens.
     */
    static Activity confirmPassword(Activity secret, int button) {
        secret.findViewById(button).performClick();
        Activity auth = StandIn.open(StandIn.startedBy(secret));
        ((EditText) auth.findViewById(R.id.edittext_confirm_pwd)).setText(StandIn.PASSWORD);
        auth.findViewById(R.id.complete_btn).performClick();
        return StandIn.open(StandIn.startedBy(auth));
    }

    @Test
    public void theNewPasswordIsSetAfterTheOldOneIsConfirmedAndTheUserSignsInAgain() throws Exception {
        standIn.signIn();
        Activity change = confirmPassword(openAccountAndSecurity(), R.id.btn_password_reset);
        ((EditText) change.findViewById(R.id.passwordnew)).setText("Changed#2025");
        ((EditText) change.findViewById(R.id.checkpasswordnew)).setText("Changed#2025");
        change.findViewById(R.id.finish_btn).performClick();

        assertEquals(OASplashActivity.class.getName(), StandIn.startedBy(change).getComponent().getClassName());
        assertNotNull(standIn.server().lastCall("GET", "profile/logout"));
        // The account is found by its login mobile, StandIn.MOBILE, and must now hold the typed
        // password.
        assertEquals("Changed#2025", standIn.server().find("accounts", "loginAccount", StandIn.MOBILE).get("password").getAsString());
    }
}
