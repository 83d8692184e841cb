/*
 * Tests claiming a customer from the open sea. A customer put there has owner 0. Tapping the claim
 * button in the first row makes the signed-in member its owner and shows a confirmation toast.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerResourceActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aCustomerInTheOpenSeaIsClaimed() throws Exception {
        Crm.signIn(standIn);
        long id = Crm.customer("星河贸易有限公司", "02166668888");
        Crm.putToOpenSea(id);
        assertEquals(0, standIn.server().find("customers", "id", String.valueOf(id)).get("owner").getAsLong());

        Activity sea = Crm.open("wbg://crm/opensea");
        Crm.awaitShown(sea, "星河贸易有限公司");
        RecyclerView list = sea.findViewById(R.id.pull_refresh_list);
        // The first row holds the customer just put to the open sea, the only customer this test
        // creates.
        list.getChildAt(0).findViewById(R.id.get_customer_btn).performClick();

        // The claim reply arrives asynchronously, so the toast is polled first and the owner is
        // read from the server only after it.
        StandIn.await("the claim", () -> "你已成为[星河贸易有限公司]的负责人，请赶紧联系客户，祝你早日签单!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(standIn.me().get("id").getAsString(), standIn.server().find("customers", "id", String.valueOf(id)).get("owner").getAsString());
    }
}
