package com.pelvara.app.oa.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.webactivity.RegisterActivity;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.OASplashActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.utils.App;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonFuncTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aFreeTrialCompanySignedUpOnThePageEntersTheAppOnATrialSession() throws Exception {
        // No one is signed in, so the splash offers the register button.
        OASplashActivity splash = (OASplashActivity) StandIn.open(new Intent(App.context, OASplashActivity.class));
        splash.findViewById(R.id.registerBtn).performClick();
        RegisterActivity register = (RegisterActivity) StandIn.open(StandIn.startedBy(splash));
        WebView web = register.findViewById(R.id.webview_container);
        assertEquals(AppConstants.getFreeTrialUrl(), shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());

        // The link is the assertion message, so it is printed if its scheme is different.
        String link = standIn.registerCompany(StandIn.COMPANY, StandIn.NAME, StandIn.MOBILE, StandIn.PASSWORD);
        assertTrue(link, link.startsWith("app://enterapp?"));
        // The client is called directly, as it would be when the page navigates to that link.
        web.getWebViewClient().shouldOverrideUrlLoading(web, link);

        Intent main = StandIn.startedBy(register);
        assertEquals(OAActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(StandIn.COMPANY, Account.getInstance().getOrganizationName());
        assertEquals(StandIn.MOBILE, Account.getInstance().getLoginAccount());
        assertTrue(Account.getInstance().isAdmin());
        assertEquals(0, Account.getInstance().getProfile().organization.plan);
        assertFalse(SecurePref.getInstance().getUserStatus());
    }
}
