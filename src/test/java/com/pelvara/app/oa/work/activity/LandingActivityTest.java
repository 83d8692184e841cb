package com.pelvara.app.oa.work.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void firstStartWithoutAccountShowsTheIntroPager() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = Screens.awaitStarted(landing);
        assertEquals(OASplashActivity.class.getName(), next.getComponent().getClassName());

        OASplashActivity splash = Robolectric.buildActivity(OASplashActivity.class, next).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
