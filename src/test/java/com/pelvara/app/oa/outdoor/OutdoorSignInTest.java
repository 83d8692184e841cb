package com.pelvara.app.oa.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Signing in on site (issue 9, O2) from the app's start against the stand-in: the phone's fix and
 * the geocoder's name of the place are set by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceNames.class)
public class OutdoorSignInTest {

    static final double LAT = OutdoorJobsTest.LAT, LNG = OutdoorJobsTest.LNG;

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    @Test
    public void signingInSendsWhereAndWhenWithTheRecord() throws Exception {
        standIn.signIn();
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        Activity signIn = OutdoorJobsTest.link("wbg://outdoor/signIn");
        StandIn.await("the place", () -> Screen.shows(signIn, "文三路90号"));
        ((TextView) signIn.findViewById(R.id.mTitleEdit)).setText("华星科技驻场");
        Screen.tap(signIn, R.id.send);

        StandIn.await("the record", () -> !standIn.server().table("outdoors").isEmpty());
        JsonObject record = standIn.server().table("outdoors").get(0);
        assertEquals("华星科技驻场", StandInServer.str(record, "title"));
        assertTrue(StandInServer.str(record, "place"), StandInServer.str(record, "place").contains("文三路90号"));
        assertTrue(StandInServer.str(record, "coordinate"), StandInServer.str(record, "coordinate").contains(String.valueOf(LAT).substring(0, 6)));
        StandIn.await("the screen closed", signIn::isFinishing);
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
        standIn.server().insert("outdoorSettings", describe);
        Device.fix(LAT, LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        Activity signIn = OutdoorJobsTest.link("wbg://outdoor/signIn");
        StandIn.await("the description marked required", () -> signIn.findViewById(R.id.mContentPoint).getVisibility() == View.VISIBLE);
        StandIn.await("the place", () -> Screen.shows(signIn, "文三路90号"));
        ((TextView) signIn.findViewById(R.id.mTitleEdit)).setText("华星科技驻场");
        Screen.tap(signIn, R.id.send);

        assertEquals(signIn.getString(R.string.no_outdoor_content), ShadowToast.getTextOfLatestToast());
        StandIn.awaitReplies();
        assertTrue(standIn.server().table("outdoors").isEmpty());
    }

}
