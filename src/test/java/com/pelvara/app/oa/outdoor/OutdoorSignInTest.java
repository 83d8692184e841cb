package com.pelvara.app.oa.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Device;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.PlaceNames;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;
import com.pelvara.app.oa.outdoor.other.event.ODConfigEvent;
import com.pelvara.lib.sdk.utils.App;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import server.StandInServer;

/**
 * Signing in on site (and the visit plan it links) from the app's start against the
 * stand-in: the phone's fix and the geocoder's name of the place are set by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceNames.class)
public class OutdoorSignInTest {

    /**
     * The same coordinates as OutdoorJobsTest, so both test classes put the phone at one spot.
     */
    static final double LAT = OutdoorJobsTest.LAT, LNG = OutdoorJobsTest.LNG;

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        // JUnit runs this inside the rules' statements, so the StandIn and FieldWatch rules are
        // already applied when the reset happens.
        FreshField.reset();
    }

    /**
     * The sign-in screen, opened where the phone's fix and the geocoder put the user.
     */
    private static Activity signInAtTheOffice() {
        // Position and place are set before the link opens, so the screen has them from its start.
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        Activity signIn = OutdoorJobsTest.link("wbg://outdoor/signIn");
        // Returns only after the resolved place text shows, so callers never tap send on a screen
        // still waiting for the geocoder.
        StandIn.await("the place", () -> Screen.shows(signIn, "文三路90号"));
        return signIn;
    }

    @Test
    public void signingInSendsWhereAndWhenWithTheRecord() throws Exception {
        standIn.signIn();
        Activity signIn = signInAtTheOffice();
        ((TextView) signIn.findViewById(R.id.mTitleEdit)).setText("华星科技驻场");
        Screen.tap(signIn, R.id.send);

        // The table was empty before the tap, so row 0 is the record this send produced.
        StandIn.await("the record", () -> !standIn.server().table("outdoors").isEmpty());
        JsonObject record = standIn.server().table("outdoors").get(0);
        assertEquals("华星科技驻场", StandInServer.str(record, "title"));
        assertTrue(StandInServer.str(record, "place"), StandInServer.str(record, "place").contains("文三路90号"));
        // Only the first six characters of the latitude are compared, so a longer or rounded form
        // in the record still matches; for a latitude written 30.27415 the check looks for 30.274.
        assertTrue(StandInServer.str(record, "coordinate"), StandInServer.str(record, "coordinate").contains(String.valueOf(LAT).substring(0, 6)));
        // The toast is read only after the screen is finishing, which is when the success message
        // has been posted.
        StandIn.await("the screen closed", signIn::isFinishing);
        assertEquals("外勤签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFieldTheCompanyRequiresIsAskedForBeforeSigningIn() throws Exception {
        standIn.signIn();
        // the company's web admin makes the record's description required
        JsonObject describe = new JsonObject();
        describe.addProperty("orgId", standIn.me().get("orgId").getAsString());
        describe.addProperty("name", "describe");
        describe.addProperty("show", 1);
        describe.addProperty("mustFull", 1);
        // The setting row is inserted before the screen opens, so the screen's settings load
        // already sees the description as shown and required.
        standIn.server().insert("outdoorSettings", describe);
        Activity signIn = signInAtTheOffice();
        // Waiting for the required mark ensures the rule is in force before send is tapped.
        StandIn.await("the description marked required", () -> signIn.findViewById(R.id.mContentPoint).getVisibility() == View.VISIBLE);
        ((TextView) signIn.findViewById(R.id.mTitleEdit)).setText("华星科技驻场");
        Screen.tap(signIn, R.id.send);

        // Read straight after the tap with no wait: the required check must toast on the tap
        // itself.
        assertEquals(signIn.getString(R.string.no_outdoor_content), ShadowToast.getTextOfLatestToast());
        // Letting outstanding replies finish first means a record sent in error would already be
        // in the table when emptiness is asserted.
        StandIn.awaitReplies();
        assertTrue(standIn.server().table("outdoors").isEmpty());
    }

    @Test
    public void theSignInLinksAVisitPlanPickedFromTheDaysPlans() throws Exception {
        standIn.signIn();
        // The plan is made before the screen opens so the day's plans include it.
        OutdoorJobsTest.plan(standIn, "回访恒远物流");
        Activity signIn = signInAtTheOffice();

        signIn.findViewById(R.id.mAssociateChildView).performClick();
        // The click posts its choice list to the main looper; idling runs that before
        // Screen.choose looks for the entry.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Screen.choose("关联拜访计划");
        Activity plans = StandIn.open(StandIn.startedBy(signIn));
        assertTrue(plans instanceof ODPlanListActivity);
        // Screen.watched is pointed at the plans list here and back at the sign-in screen after
        // the list closes; the Screen lookups that follow each switch depend on that order.
        Screen.watched = plans;
        StandIn.await("the day's plans", () -> Screen.shows(plans, "回访恒远物流"));
        // Non-zero heights show layout actually sized the list and its row, not just filled the
        // adapter.
        assertTrue("the plans' list has no height", plans.findViewById(R.id.mRecyclerView).getHeight() > 0);
        assertTrue(Screen.find(plans.getWindow().getDecorView(), "回访恒远物流").getHeight() > 0);
        assertEquals(View.VISIBLE, plans.findViewById(R.id.top_linear).getVisibility());

        Screen.click(plans, "回访恒远物流");
        Screen.tap(plans, R.id.commit);
        StandIn.await("the list closed", plans::isFinishing);
        Screen.watched = signIn;
        StandIn.await("the linked plan", () -> Screen.shows(signIn, "关联拜访计划 - 回访恒远物流"));
    }

    @Test
    public void aClosedSignInScreenIsNoLongerToldOfTheFieldWorkSettings() throws Exception {
        standIn.signIn();
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        // The screen is built by hand through ActivityController instead of OutdoorJobsTest.link
        // so the test can drive pause, stop and destroy; DeepLinkActivity is created with the link
        // and the intent it starts is what ODAttendanceActivity receives.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wbg://outdoor/signIn")).setClass(App.context, DeepLinkActivity.class);
        ActivityController<ODAttendanceActivity> signIn = Robolectric.buildActivity(ODAttendanceActivity.class,
                StandIn.startedBy(Robolectric.buildActivity(DeepLinkActivity.class, link).create().get())).setup();
        StandIn.await("the place", () -> Screen.shows(signIn.get(), "文三路90号"));
        // While the screen is open some subscriber for ODConfigEvent is registered on the default
        // bus.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(ODConfigEvent.class));
        // Replies are drained before teardown so none arrive at a destroyed screen mid-assert.
        StandIn.awaitReplies();

        signIn.pause().stop().destroy();
        // The assert holds only if nothing else in the process subscribes to ODConfigEvent, so the
        // destroyed screen must have unregistered.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(ODConfigEvent.class));
    }
}
