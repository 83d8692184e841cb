package com.pelvara.app.oa.outdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Device;
import com.pelvara.app.oa.attendance.FieldWatch;
import com.pelvara.app.oa.attendance.FreshField;
import com.pelvara.app.oa.attendance.PlaceNames;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * O6: a field-work sign-in links one of the day's visit plans, picked from the plans' list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceNames.class)
public class VisitPlanLinkTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Rule
    public final FieldWatch watch = new FieldWatch();

    @Before
    public void freshProcess() {
        FreshField.reset();
    }

    @Test
    public void theSignInLinksAVisitPlanPickedFromTheDaysPlans() throws Exception {
        standIn.signIn();
        Device.fix(OutdoorJobsTest.LAT, OutdoorJobsTest.LNG);
        PlaceNames.set("浙江省", "杭州市", "西湖区", "文三路90号");
        OutdoorJobsTest.plan(standIn, "回访恒远物流");
        Activity signIn = OutdoorJobsTest.link("wbg://outdoor/signIn");
        StandIn.await("the place", () -> Screen.shows(signIn, "文三路90号"));

        signIn.findViewById(R.id.mAssociateChildView).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Screen.choose("关联拜访计划");
        Activity plans = StandIn.open(StandIn.startedBy(signIn));
        assertTrue(plans instanceof ODPlanListActivity);
        Screen.watched = plans;
        StandIn.await("the day's plans", () -> Screen.shows(plans, "回访恒远物流"));
        assertTrue("the plans' list has no height", plans.findViewById(R.id.mRecyclerView).getHeight() > 0);
        assertTrue(Screen.find(plans.getWindow().getDecorView(), "回访恒远物流").getHeight() > 0);
        assertEquals(View.VISIBLE, plans.findViewById(R.id.top_linear).getVisibility());

        Screen.click(plans, "回访恒远物流");
        Screen.tap(plans, R.id.commit);
        StandIn.await("the list closed", plans::isFinishing);
        Screen.watched = signIn;
        StandIn.await("the linked plan", () -> Screen.shows(signIn, "关联拜访计划 - 回访恒远物流"));
    }
}
