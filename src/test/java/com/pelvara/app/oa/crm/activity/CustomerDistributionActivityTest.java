/*
 * Tests the customer distribution statistics in two ways. Two located customers are counted at
 * city level, then at district level, and finally listed. The scope picker offers the signed-in
 * user, a colleague and the company. Each tap on the top layout moves down one level, and pause
 * separates those taps.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lanritor.contact.Colleagues;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * 客户分布 of the CRM statistics: the customers counted by region, and whose customers they are.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDistributionActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * A pause as between two taps of a person: the screen ignores a tap within 600 ms of the last.
     */
    private static void pause() throws InterruptedException {
        Thread.sleep(700);
    }

    /**
     * Polls until the region name and customer count views show the expected pair together, so
     * each level is confirmed before the next tap.
     */
    private static void awaitRegion(Activity distribution, String name, String count) {
        TextView region = distribution.findViewById(R.id.tv_region_name);
        TextView customers = distribution.findViewById(R.id.tv_customer_count);
        StandIn.await(name + " " + count, () -> name.equals(region.getText().toString()) && count.equals(customers.getText().toString()));
    }

    @Test
    public void theCustomersAreCountedByRegionDownToTheListOfTheirDistrict() throws Exception {
        Crm.signIn(standIn);
        Crm.customerAt("远山科技", 31.2504, 121.4737, "北京东路1号");
        Crm.customerAt("海岸物流", 31.2304, 121.4837, "人民大道200号");

        Activity statistics = Crm.open("wbg://crm/statistics");
        statistics.findViewById(R.id.ll_customer_distribution).performClick();
        Activity distribution = StandIn.open(StandIn.startedBy(statistics));
        // Both customers' coordinates and addresses are expected to fall in the same city and
        // district, so the count is 2 at each level.
        awaitRegion(distribution, "上海市", "2");
        distribution.findViewById(R.id.layout_top).performClick();
        // The breadcrumb is read right after the first tap and must be the arrow, two spaces and
        // the city name.
        assertEquals(">  上海市", ((TextView) distribution.findViewById(R.id.tv_province)).getText().toString());
        pause();
        distribution.findViewById(R.id.layout_top).performClick();
        awaitRegion(distribution, "黄浦区", "2");
        pause();
        // At district level the tap opens the list of that district's customers instead of another
        // level.
        distribution.findViewById(R.id.layout_top).performClick();
        Activity list = StandIn.open(StandIn.startedBy(distribution));
        Crm.awaitShown(list, "远山科技");
        Crm.awaitShown(list, "海岸物流");
    }

    @Test
    public void theScopePickerOffersTheMembersWhoseCustomersTheUserSees() throws Exception {
        Crm.signIn(standIn);
        // the administrator sees the customers of the whole company, a colleague's among them
        long colleague = Long.parseLong(Colleagues.join(standIn, "李雷", "13900000011"));
        ContactDoc.getInstance().syncFromServer();
        StandIn.await("the colleague in the address book", () -> !ContactDoc.getInstance()
                .getContactsFromCollection(Collections.singleton(colleague)).isEmpty());
        // Opened from its own intent rather than from the statistics page; awaitReplies lets its
        // first requests finish before the scope picker is tapped.
        Activity distribution = StandIn.open(CustomerDistributionActivity.getIntent(com.pelvara.lib.sdk.utils.App.context));
        StandIn.awaitReplies();
        distribution.findViewById(R.id.condition_department).performClick();
        Activity book = StandIn.open(StandIn.startedBy(distribution));
        Crm.awaitShown(book, StandIn.NAME);
        Crm.awaitShown(book, "李雷");
        Crm.awaitShown(book, StandIn.COMPANY);
    }
}
