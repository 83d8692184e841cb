/*
 * Feeds the splash screen an ad through SecurePref. An ad inside its time window shows its pages,
 * and closing it opens the main page. An ad whose window has passed leads straight to the main
 * page. Image urls point at the StandIn server's files path.
 */
package com.pelvara.lib.account.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAdShowsItsPagesAndClosingItOpensTheMainScreen() throws Exception {
        standIn.signIn();
        String url = standIn.server().url() + "files/";
        // The window runs from one minute before now to one minute after, so the ad is current,
        // and its two items give a pager count of 2.
        long now = System.currentTimeMillis();
        SecurePref.getInstance().setSplashData("{\"startAt\":" + (now - 60000) + ",\"endAt\":" + (now + 60000)
                + ",\"items\":[{\"url\":\"" + url + "a.png\"},{\"url\":\"" + url + "b.png\"}]}");
        Activity splash = StandIn.open(new Intent(App.context, SplashActivity.class));
        ViewPager pages = splash.findViewById(R.id.viewpager);
        StandIn.await("the ad", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);

        splash.findViewById(R.id.btn_close).performClick();
        assertEquals("wbg://main", StandIn.startedBy(splash).getDataString());
    }

    @Test
    public void anAdOutsideItsTimeWindowIsSkipped() throws Exception {
        standIn.signIn();
        // startAt 0 and endAt 1000 are milliseconds just after the epoch, long past, so the splash
        // starts the main page with no ad shown.
        SecurePref.getInstance().setSplashData("{\"startAt\":0,\"endAt\":1000,\"items\":[{\"url\":\"" + standIn.server().url() + "files/a.png\"}]}");
        Activity splash = StandIn.open(new Intent(App.context, SplashActivity.class));
        assertEquals("wbg://main", StandIn.startedBy(splash).getDataString());
    }
}
