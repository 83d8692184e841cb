/*
 * Checks the customer-insight entry on the customer detail screen. With the lead package bought,
 * the entry appears and leads to the insight screen; its follow-up summary and the score trend
 * screen are then checked. Without the package, the entry stays hidden once the package request
 * has been answered.
 */
package com.pelvara.app.oa.crm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.Crm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TourcActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theCustomerPageShowsItsFollowUpsAndOpensItsInsightAndTheScoreTrend() throws Exception {
        // customer insight comes with the lead package, which the company bought
        standIn.buy("tourcPackage", 1);
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Crm.followUp(customer, "拜访了采购部，下周报价");

        Activity detail = Crm.open("wbg://crm/customer/detail?id=" + customer);
        assertEquals(CustomerDetailActivity.class, detail.getClass());
        Crm.awaitShown(detail, "星河贸易有限公司");
        Crm.awaitShown(detail, "拜访了采购部，下周报价");
        // The entry becomes visible only some time after the detail opens, so its visibility is
        // polled before the click.
        StandIn.await("the insight entry", () -> detail.findViewById(R.id.rl_tourc).isShown());
        detail.findViewById(R.id.rl_tourc).performClick();
        Activity tourc = StandIn.open(StandIn.startedBy(detail));
        Crm.awaitShown(tourc, "近期有跟进记录");

        tourc.findViewById(R.id.tv_trend_analysis).performClick();
        Activity trend = StandIn.open(StandIn.startedBy(tourc));
        TextView mark = trend.findViewById(R.id.tv_mark);
        StandIn.await("the latest score", () -> mark.getText().length() > 0);
        // The trend screen shows the latest score, its level text and today's date in
        // year-month-day form.
        assertEquals("30", mark.getText().toString());
        assertEquals("较低", ((TextView) trend.findViewById(R.id.tv_single_index)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date()),
                ((TextView) trend.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void aCompanyWithoutTheLeadPackageHasNoCustomerInsight() throws Exception {
        Crm.signIn(standIn);
        long customer = Crm.customer("星河贸易有限公司", "");
        Activity detail = Crm.open("wbg://crm/customer/detail?id=" + customer);
        Crm.awaitShown(detail, "星河贸易有限公司");
        // Waiting for the package request and then for pending loads means the hidden check runs
        // after the reply has been handled; asserting earlier could pass only because the answer
        // had not yet arrived.
        StandIn.await("the package asked", () -> standIn.server().lastCall("GET", "crm/package/tourc") != null);
        Crm.awaitLoaded();
        assertFalse(detail.findViewById(R.id.rl_tourc).isShown());
    }
}
