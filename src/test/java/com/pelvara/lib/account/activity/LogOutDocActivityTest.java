/*
 * Walks a signed-in user from the account and security screen through the security center to the
 * deactivation screen. It then clicks the link in that screen's notice title and checks that the
 * started activity is LogOutDocActivity and shows the deactivation text. Each screen is opened
 * from the intent the one before it started, so every step depends on the previous one.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.lib.account.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notice of the account's deactivation (job 11), opened from its title on the deactivation
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LogOutDocActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theNoticeTitleOpensTheNotice() throws Exception {
        standIn.signIn();
        // Reuses ChangePwdActivityTest's helper to reach the account and security screen, so a
        // change to that helper changes this path too.
        Activity secret = ChangePwdActivityTest.openAccountAndSecurity();
        secret.findViewById(R.id.btn_security_center).performClick();
        Activity center = StandIn.open(StandIn.startedBy(secret));
        center.findViewById(R.id.llLogOut).performClick();
        Activity logOut = StandIn.open(StandIn.startedBy(center));
        // The title is text carrying a clickable span rather than a button, so the test takes the
        // first ClickableSpan over the whole text and calls its onClick with the view itself.
        TextView doc = logOut.findViewById(R.id.tvLogOutDoc);
        ((Spanned) doc.getText()).getSpans(0, doc.length(), ClickableSpan.class)[0].onClick(doc);

        Activity notice = StandIn.open(StandIn.startedBy(logOut));
        assertEquals(LogOutDocActivity.class, notice.getClass());
        assertTrue(Screen.shows(notice, "注销后，账号将被停用"));
    }
}
