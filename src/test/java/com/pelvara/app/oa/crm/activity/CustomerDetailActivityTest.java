package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerDetailActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theDetailLinkShowsTheCustomerAndItsFollowUps() throws Exception {
        Crm.signIn(standIn);
        long id = Crm.customer("星河贸易有限公司", "02166668888");
        Crm.followUp(id, "拜访了采购部，下周报价");

        Activity detail = Crm.open("wbg://crm/customer/detail?id=" + id);
        assertEquals(CustomerDetailActivity.class, detail.getClass());
        Crm.awaitShown(detail, "星河贸易有限公司");
        Crm.awaitShown(detail, "拜访了采购部，下周报价");
    }
}
