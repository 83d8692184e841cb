/*
 * Checks logging out from the settings screen. A normal session reaches settings from the me tab
 * and logs out to the intro pager. After that the server no longer holds its session token and the
 * account reports logged out. A session entered through a registration link cannot open account
 * security; its logout goes through the experience logout call and also removes its token.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeSettingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void loggingOutEndsTheSessionAndReturnsToTheIntroPager() throws Exception {
        standIn.signIn();
        // Saved before logout so the server's session list can be searched for it afterwards.
        String token = Account.getInstance().getAccessToken();
        Activity me = StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://setting")));
        me.findViewById(R.id.btn_setting).performClick();
        Activity settings = StandIn.open(StandIn.startedBy(me));
        assertEquals(MeSettingActivity.class, settings.getClass());
        // the debug settings row shows only in a debug build
        assertEquals(View.GONE, settings.findViewById(R.id.debug_settings).getVisibility());
        // The version row shows the same version name as the about page.
        assertEquals("V5.4.3", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        settings.findViewById(R.id.logout).performClick();

        assertEquals(OASplashActivity.class.getName(), StandIn.startedBy(settings).getComponent().getClassName());
        // A null lookup shows the server removed the session, and isLogin then covers the app's
        // own side.
        assertNull(standIn.server().find("sessions", "token", token));
        assertFalse(Account.getInstance().isLogin());
    }

    @Test
    public void aTrialSessionLogsOutOfTheTrialAndCannotOpenAccountSecurity() throws Exception {
        String link = standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        Activity register = StandIn.open(new Intent(App.context, OASplashActivity.class));
        CommonFunc.handleAppScheme(link, register);
        StandIn.startedBy(register);
        Activity settings = StandIn.open(new Intent(App.context, MeSettingActivity.class));

        settings.findViewById(R.id.btn_password).performClick();
        // In this session the password button starts nothing, so getNextStartedActivity returns
        // null.
        assertNull(org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.logout).performClick();
        StandIn.startedBy(settings);
        // This logout goes through GET profile/experience/logout.
        assertNotNull(standIn.server().lastCall("GET", "profile/experience/logout"));
        // The token is read from the registration link itself, because this session was never
        // opened through signIn.
        assertNull(standIn.server().find("sessions", "token", StandIn.token(link)));
    }
}
