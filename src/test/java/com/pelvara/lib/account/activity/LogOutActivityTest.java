/*
 * Signs in, goes from account and security through the security center to the deactivation screen,
 * and confirms deactivation in the dialog. The user must end at the splash screen, with status 2
 * on the server's user record and a profile/logout call made.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.lib.account.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogOutActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void anAgreedDeactivationDisablesTheAccountAndSignsOut() throws Exception {
        standIn.signIn();
        String me = standIn.me().get("id").getAsString();
        Activity secret = ChangePwdActivityTest.openAccountAndSecurity();
        secret.findViewById(R.id.btn_security_center).performClick();
        Activity center = StandIn.open(StandIn.startedBy(secret));
        center.findViewById(R.id.llLogOut).performClick();
        Activity logOut = StandIn.open(StandIn.startedBy(center));

        // tvLogOutDoc is tapped before tvLogOut, so the deactivation runs in the agreed case the
        // test name describes.
        logOut.findViewById(R.id.tvLogOutDoc).performClick();
        logOut.findViewById(R.id.tvLogOut).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper after the positive button, so the screen change
        // and server calls have happened before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals(OASplashActivity.class.getName(), StandIn.startedBy(logOut).getComponent().getClassName());
        assertEquals(2, standIn.server().find("users", "id", me).get("status").getAsInt());
        assertNotNull(standIn.server().lastCall("GET", "profile/logout"));
    }
}
