/*
 * Checks where LandingActivity routes on start. With no signed-in account it goes to
 * OASplashActivity, whose intro pager has five pages. With a session it goes to OAActivity. Once
 * splash data and a cached copy of its image are both present, it goes to the account library's
 * SplashActivity instead.
 */
package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.Screens;
import com.pelvara.app.oa.StandIn;
import com.pelvara.lib.account.activity.SplashActivity;
import com.pelvara.lib.account.utils.SecurePref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void firstStartWithoutAccountShowsTheIntroPager() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Advances the main looper by one second so that any start the landing screen posted with
        // a delay gets to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Screens.awaitStarted(landing);
        assertEquals(OASplashActivity.class.getName(), next.getComponent().getClassName());

        OASplashActivity splash = Robolectric.buildActivity(OASplashActivity.class, next).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void aSignedInStartOpensTheMainScreenOrTheCachedAdFirst() throws Exception {
        standIn.signIn();
        // Opens the app database for writing before the landing screen is built.
        com.pelvara.app.oa.core.db.DBHelper.getInstance().openWritableDatabase();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals(OAActivity.class.getName(), StandIn.startedBy(landing).getComponent().getClassName());

        String image = standIn.server().url() + "files/ad.png";
        // The splash JSON has one item whose url is an image on the test server, with startAt and
        // endAt both 0.
        SecurePref.getInstance().setSplashData("{\"startAt\":0,\"endAt\":0,\"duration\":3000,\"items\":[{\"url\":\"" + image + "\"}]}");
        // Stores a one-byte entry in Fresco's main disk cache under the image url's key. The
        // landing screen then finds the image already cached, and the next assertion expects
        // SplashActivity.
        Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey(image), out -> out.write(new byte[]{1}));
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), StandIn.startedBy(landing).getComponent().getClassName());
    }
}
