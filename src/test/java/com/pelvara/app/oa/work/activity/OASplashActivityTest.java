/*
 * Checks the privacy dialog that OASplashActivity shows when it opens. Agreeing stores
 * privacy_aggre_splash as true in the loginCheck preferences, and the register and login buttons
 * then start their screens. Declining finishes the screen and leaves the flag false, so the next
 * open shows the dialog again.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OASplashActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void agreeingToThePrivacyPolicyIsKeptAndTheButtonsOpenLoginAndSignUp() {
        OASplashActivity splash = (OASplashActivity) StandIn.open(new Intent(App.context, OASplashActivity.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper before the preference is read.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.getSharedPreferences("loginCheck", Context.MODE_PRIVATE).getBoolean("privacy_aggre_splash", false));

        splash.findViewById(R.id.registerBtn).performClick();
        // getNextStartedActivity takes the intent off the queue, so the login check below sees
        // only the login start.
        Intent register = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        splash.findViewById(R.id.loginBtn).performClick();
        assertEquals(OALoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningClosesThePagerAndTheNextStartAsksAgain() {
        OASplashActivity splash = (OASplashActivity) StandIn.open(new Intent(App.context, OASplashActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // The flag is still false after declining, and that is what makes the dialog return.
        assertFalse(splash.getSharedPreferences("loginCheck", Context.MODE_PRIVATE).getBoolean("privacy_aggre_splash", false));

        StandIn.open(new Intent(App.context, OASplashActivity.class));
        // The new screen shows the dialog again because no agreement was ever saved.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
