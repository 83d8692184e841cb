package com.pelvara.app.oa.core.schema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.lib.account.model.Account;
import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The call links: calls are a paid feature, so a trial company gets the trial page until it buys
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static final Intent CALLS = new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://vchat/home"));

    @Test
    public void theCallsLinkOpensTheTrialPageForATrialCompany() throws Exception {
        standIn.signIn();
        Activity page = StandIn.open(CALLS);
        WebView web = page.findViewById(R.id.webview_container);
        assertEquals(standIn.server().url() + "web-static/module/vchatTrial.html?at=" + Account.getInstance().getAccessToken(),
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    @Test
    public void theCallsLinkOpensTheCallsOnceTheCompanyBoughtThem() throws Exception {
        standIn.buy("agoraEnabled", true);
        standIn.signIn();
        assertEquals(AgoraMainActivity.class, StandIn.open(CALLS).getClass());
    }
}
