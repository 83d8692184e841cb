/*
 * Fixes the device location and places three customers due north of it at growing distances. It
 * then opens the nearby list from the customer list and checks that only customers inside five
 * kilometres appear, nearest first, each followed by its distance label. Finally, the map menu
 * item must open a screen titled for the five-kilometre range.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.attendance.Device;
import com.pelvara.app.oa.attendance.Screen;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NearbyCustomerListActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCustomersWithinFiveKilometresAreListedNearestFirstWithTheirDistance() throws Exception {
        Crm.signIn(standIn);
        Device.fix(31.2304, 121.4737);
        // The customers differ only in latitude, at about 111.2 km per degree: 0.0010° gives 111m,
        // 0.0200° gives 2.22km, and 0.1700° gives about 18.9 km, outside the range.
        Crm.customerAt("远山科技", 31.2504, 121.4737, "北京东路1号");
        Crm.customerAt("星河贸易有限公司", 31.2314, 121.4737, "人民大道200号");
        Crm.customerAt("宝山钢材", 31.4004, 121.4737, "宝杨路1号");

        Activity list = Crm.open("wbg://crm/customer");
        ((View) list.findViewById(R.id.btn_nearby_customer).getParent()).performClick();
        Activity nearby = StandIn.open(StandIn.startedBy(list));
        Crm.awaitShown(nearby, "远山科技");
        String shown = Crm.shown(nearby);
        // The indexOf positions prove the order name, label, name, label, and the whole shown text
        // is the failure message.
        assertTrue(shown, shown.indexOf("星河贸易有限公司") < shown.indexOf("| 111m")
                && shown.indexOf("| 111m") < shown.indexOf("远山科技") && shown.indexOf("远山科技") < shown.indexOf("| 2.22km"));
        assertFalse(shown.contains("宝山钢材"));

        Screen.tap(nearby, R.id.menu_map);
        Activity map = StandIn.open(StandIn.startedBy(nearby));
        assertEquals("附近5公里的客户", map.getTitle().toString());
    }
}
