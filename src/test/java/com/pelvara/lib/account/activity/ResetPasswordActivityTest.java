/*
 * Covers the forgotten-password screens. In the first case a "reset" SMS code leads to the
 * new-password screen; its result screen gets status 1, and the new password then logs in. In the
 * second case a third code request in a row sends the user to a picture check, which returns to
 * the reset screen. Each screen is opened from the intent the one before it started.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        Activity login = StandIn.open(OALoginActivity.getIntent(App.context));
        login.findViewById(R.id.resetPass).performClick();
        Activity reset = StandIn.open(StandIn.startedBy(login));
        ((EditText) reset.findViewById(R.id.mobile_num_ed)).setText(StandIn.MOBILE);
        reset.findViewById(R.id.countDownBtn).performClick();
        // The code must exist before the next line reads it, since standIn.code returns null until
        // then.
        StandIn.await("the SMS", () -> standIn.code("reset", StandIn.MOBILE) != null);
        ((EditText) reset.findViewById(R.id.validation_ed)).setText(standIn.code("reset", StandIn.MOBILE));
        reset.findViewById(R.id.nextBtn).performClick();

        Activity newPassword = StandIn.open(StandIn.startedBy(reset));
        ((EditText) newPassword.findViewById(R.id.password_ed)).setText("Renewed#2025");
        ((EditText) newPassword.findViewById(R.id.verify_ed)).setText("Renewed#2025");
        newPassword.findViewById(R.id.nextBtn).performClick();
        Intent done = StandIn.startedBy(newPassword);
        assertEquals(ResetPasswordFinalStausActivity.class.getName(), done.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check as well as a wrong value.
        assertEquals(1, done.getIntExtra("status", 0));

        // standIn.logIn returns the intent the login led to, and ChoiceCompanyActivity there shows
        // the new password was accepted.
        assertEquals(ChoiceCompanyActivity.class.getName(), standIn.logIn(StandIn.MOBILE, "Renewed#2025").getComponent().getClassName());
    }

    @Test
    public void aThirdCodeRequestAsksForThePictureCheckFirst() throws Exception {
        standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        Activity reset = StandIn.open(new Intent(App.context, ResetPasswordActivity.class));
        ((EditText) reset.findViewById(R.id.mobile_num_ed)).setText(StandIn.MOBILE);
        // The first two clicks ask for codes; the test expects the third to start the picture
        // check instead.
        for (int i = 0; i < 3; i++) {
            reset.findViewById(R.id.countDownBtn).performClick();
        }
        Intent picture = StandIn.startedBy(reset);
        assertEquals(ResetPasswordPicAuthActivity.class.getName(), picture.getComponent().getClassName());
        Activity check = StandIn.open(picture);
        // The picture is ready once the server holds a captcha whose uuid is "reset-" plus the
        // number, and the test waits for it before typing standIn.captcha().
        StandIn.await("the picture", () -> standIn.server().find("captchas", "uuid", "reset-" + StandIn.MOBILE) != null);
        ((EditText) check.findViewById(R.id.pic_edittext)).setText(standIn.captcha());
        check.findViewById(R.id.nextBtn).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), StandIn.startedBy(check).getComponent().getClassName());
    }
}
